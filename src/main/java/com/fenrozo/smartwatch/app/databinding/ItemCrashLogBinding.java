/*
 * Binds the item_crash_log layout, a LinearLayout row holding a CheckBox and a file-name TextView.
 * inflate builds the row and passes it to bind, which finds both children by ID or throws a
 * NullPointerException naming the first one missing; getRoot returns the LinearLayout.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class ItemCrashLogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox cx;

    @NonNull
    public final TextView tvFileName;

    private ItemCrashLogBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cx,
            @NonNull TextView tvFileName) {
        this.rootView = rootView;
        this.cx = cx;
        this.tvFileName = tvFileName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCrashLogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCrashLogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false stops the inflater from attaching, so it returns the row itself and parent only
        // supplies layout params. A true attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.item_crash_log, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCrashLogBinding bind(@NonNull View rootView) {
        // On the first missing view, break out and report its resource name.
        int id;
        // If cx is missing, id stays R.id.cx and the message names it even when tv_file_name is
        // missing too, because the lookups stop at the first null.
        missingId: {
            id = R.id.cx;
            CheckBox cx = ViewBindings.findChildViewById(rootView, id);
            if (cx == null) {
                break missingId;
            }

            id = R.id.tv_file_name;
            TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
            if (tvFileName == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the root passed in is not a LinearLayout.
            return new ItemCrashLogBinding((LinearLayout) rootView, cx, tvFileName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
