/*
 * Wraps a layout whose root is itself a single TextView, so the binding has no child lookups. bind
 * casts the root and stores it twice, as rootView and as text1.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenrozo.smartwatch.app.R;

public final class ItemDebugSpinnerTextBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView text1;

    private ItemDebugSpinnerTextBinding(@NonNull TextView rootView, @NonNull TextView text1) {
        this.rootView = rootView;
        this.text1 = text1;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDebugSpinnerTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDebugSpinnerTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the TextView itself is returned, not parent.
        View root = inflater.inflate(R.layout.item_debug_spinner_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDebugSpinnerTextBinding bind(@NonNull View rootView) {
        // This explicit null check replaces the ID lookup failure the other bindings use; its
        // message is just the parameter name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // text1 and rootView are the same object. A root that is not a TextView throws
        // ClassCastException here.
        TextView text1 = (TextView) rootView;
        return new ItemDebugSpinnerTextBinding((TextView) rootView, text1);
    }
}
