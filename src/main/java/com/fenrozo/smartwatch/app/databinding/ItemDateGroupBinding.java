/*
 * Binds the item_date_group layout: a LinearLayout with a date TextView, an AppCompatButton and a
 * nested RecyclerView. inflate builds the layout and hands the root to bind. bind resolves the
 * three children by ID in the order button, RecyclerView, date text, and stops at the first absent
 * one with a NullPointerException carrying its resource name. The binding only holds references;
 * it sets no adapter or layout manager on the RecyclerView.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class ItemDateGroupBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatButton albumAllSelect;

    @NonNull
    public final RecyclerView photoVideoRecyclerView;

    @NonNull
    public final TextView tvDate;

    private ItemDateGroupBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatButton albumAllSelect,
            @NonNull RecyclerView photoVideoRecyclerView, @NonNull TextView tvDate) {
        this.rootView = rootView;
        this.albumAllSelect = albumAllSelect;
        this.photoVideoRecyclerView = photoVideoRecyclerView;
        this.tvDate = tvDate;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDateGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDateGroupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the layout's own root comes back and parent only provides
        // layout params. When attachToParent is true, addView needs parent to be non-null.
        View root = inflater.inflate(R.layout.item_date_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDateGroupBinding bind(@NonNull View rootView) {
        // On the first missing view, break out and report its resource name.
        int id;
        // id tracks the current lookup. For example, if album_all_select and
        // photoVideoRecyclerView are found but tv_date is not, the break leaves id at R.id.tv_date
        // and that name appears in the message.
        missingId: {
            id = R.id.album_all_select;
            AppCompatButton albumAllSelect = ViewBindings.findChildViewById(rootView, id);
            if (albumAllSelect == null) {
                break missingId;
            }

            id = R.id.photoVideoRecyclerView;
            RecyclerView photoVideoRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (photoVideoRecyclerView == null) {
                break missingId;
            }

            id = R.id.tv_date;
            TextView tvDate = ViewBindings.findChildViewById(rootView, id);
            if (tvDate == null) {
                break missingId;
            }

            // Only reached when every lookup returned non-null, so all three public fields are
            // non-null.
            return new ItemDateGroupBinding((LinearLayout) rootView, albumAllSelect,
                    photoVideoRecyclerView, tvDate);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
