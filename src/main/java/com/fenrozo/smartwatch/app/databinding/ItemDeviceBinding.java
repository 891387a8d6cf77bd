/*
 * Binds the item_device layout: a CardView holding a connect button, an icon ImageView and three
 * TextViews. The inflate overloads build the view tree and pass its root to bind. bind finds each
 * of the five children by ID and stops with a NullPointerException naming the first one missing;
 * otherwise it returns a binding whose getRoot is the card. The fields are final and assigned
 * once, so the binding never looks the views up again.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class ItemDeviceBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final AppCompatButton btnConnect;

    @NonNull
    public final ImageView ivDeviceIcon;

    @NonNull
    public final TextView tvDeviceInfo;

    @NonNull
    public final TextView tvDeviceName;

    @NonNull
    public final TextView tvDeviceSignal;

    /**
     * Private and unchecked; bind has already made sure each argument is non-null before calling
     * it.
     */
    private ItemDeviceBinding(@NonNull CardView rootView, @NonNull AppCompatButton btnConnect,
            @NonNull ImageView ivDeviceIcon, @NonNull TextView tvDeviceInfo,
            @NonNull TextView tvDeviceName, @NonNull TextView tvDeviceSignal) {
        this.rootView = rootView;
        this.btnConnect = btnConnect;
        this.ivDeviceIcon = ivDeviceIcon;
        this.tvDeviceInfo = tvDeviceInfo;
        this.tvDeviceName = tvDeviceName;
        this.tvDeviceSignal = tvDeviceSignal;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        // Calls the three-argument form with no parent, so the root is neither attached nor given
        // layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build layout params for the root from
        // parent's type while still returning the root itself. Attaching is done separately.
        View root = inflater.inflate(R.layout.item_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDeviceBinding bind(@NonNull View rootView) {
        // On the first missing view, break out and report its resource name.
        int id;
        // If, for instance, btn_connect and iv_device_icon resolve but tv_device_info does not, id
        // is R.id.tv_device_info when the block is left, and the message reports that name.
        missingId: {
            id = R.id.btn_connect;
            AppCompatButton btnConnect = ViewBindings.findChildViewById(rootView, id);
            if (btnConnect == null) {
                break missingId;
            }

            id = R.id.iv_device_icon;
            ImageView ivDeviceIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivDeviceIcon == null) {
                break missingId;
            }

            id = R.id.tv_device_info;
            TextView tvDeviceInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceInfo == null) {
                break missingId;
            }

            id = R.id.tv_device_name;
            TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceName == null) {
                break missingId;
            }

            id = R.id.tv_device_signal;
            TextView tvDeviceSignal = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceSignal == null) {
                break missingId;
            }

            return new ItemDeviceBinding((CardView) rootView, btnConnect, ivDeviceIcon,
                    tvDeviceInfo, tvDeviceName, tvDeviceSignal);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
