/*
 * Binds the item_debug_feature layout, whose root is a MaterialCardView containing an icon
 * ImageView, a Switch, a LinearLayout and four TextViews. Both inflate overloads end in bind,
 * which looks up all seven children by ID in the order the fields are declared and passes them to
 * the private constructor. A missing child ends bind with a NullPointerException naming that ID. A
 * root that is not a MaterialCardView ends it with a ClassCastException. Otherwise every public
 * field is non-null and final, so a caller can keep one binding per inflated card and reuse its
 * fields.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fenrozo.smartwatch.app.R;

public final class ItemDebugFeatureBinding implements ViewBinding {
    /**
     * Typed as MaterialCardView so callers of getRoot can use card methods without casting.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final ImageView ivFeatureIcon;

    /**
     * A separate container from tvDebugData. Each is looked up independently by ID across the
     * whole root, so bind does not check that the TextView sits inside this layout.
     */
    @NonNull
    public final LinearLayout layoutDebugData;

    @NonNull
    public final Switch switchFeatureToggle;

    @NonNull
    public final TextView tvDebugData;

    @NonNull
    public final TextView tvFeatureDescription;

    @NonNull
    public final TextView tvFeatureName;

    @NonNull
    public final TextView tvFeatureStatus;

    private ItemDebugFeatureBinding(@NonNull MaterialCardView rootView,
            @NonNull ImageView ivFeatureIcon, @NonNull LinearLayout layoutDebugData,
            @NonNull Switch switchFeatureToggle, @NonNull TextView tvDebugData,
            @NonNull TextView tvFeatureDescription, @NonNull TextView tvFeatureName,
            @NonNull TextView tvFeatureStatus) {
        this.rootView = rootView;
        this.ivFeatureIcon = ivFeatureIcon;
        this.layoutDebugData = layoutDebugData;
        this.switchFeatureToggle = switchFeatureToggle;
        this.tvDebugData = tvDebugData;
        this.tvFeatureDescription = tvFeatureDescription;
        this.tvFeatureName = tvFeatureName;
        this.tvFeatureStatus = tvFeatureStatus;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDebugFeatureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDebugFeatureBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false makes the inflater return the card itself, with parent used only for layout
        // params. Attaching is done by addView below and needs a non-null parent.
        View root = inflater.inflate(R.layout.item_debug_feature, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDebugFeatureBinding bind(@NonNull View rootView) {
        // On the first missing view, break out and report its resource name.
        int id;
        // Example: with ivFeatureIcon, layoutDebugData and switchFeatureToggle present but
        // tvDebugData absent, id holds R.id.tvDebugData at the break and the exception names it.
        // The three views already found are discarded.
        missingId: {
            id = R.id.ivFeatureIcon;
            ImageView ivFeatureIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivFeatureIcon == null) {
                break missingId;
            }

            id = R.id.layoutDebugData;
            LinearLayout layoutDebugData = ViewBindings.findChildViewById(rootView, id);
            if (layoutDebugData == null) {
                break missingId;
            }

            id = R.id.switchFeatureToggle;
            Switch switchFeatureToggle = ViewBindings.findChildViewById(rootView, id);
            if (switchFeatureToggle == null) {
                break missingId;
            }

            id = R.id.tvDebugData;
            TextView tvDebugData = ViewBindings.findChildViewById(rootView, id);
            if (tvDebugData == null) {
                break missingId;
            }

            id = R.id.tvFeatureDescription;
            TextView tvFeatureDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvFeatureDescription == null) {
                break missingId;
            }

            id = R.id.tvFeatureName;
            TextView tvFeatureName = ViewBindings.findChildViewById(rootView, id);
            if (tvFeatureName == null) {
                break missingId;
            }

            id = R.id.tvFeatureStatus;
            TextView tvFeatureStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvFeatureStatus == null) {
                break missingId;
            }

            // Every argument here has passed its null check; the root cast is the only check left.
            return new ItemDebugFeatureBinding((MaterialCardView) rootView, ivFeatureIcon,
                    layoutDebugData, switchFeatureToggle, tvDebugData, tvFeatureDescription,
                    tvFeatureName, tvFeatureStatus);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
