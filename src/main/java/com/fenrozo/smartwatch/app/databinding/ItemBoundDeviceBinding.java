/*
 * Holds direct references to the views of the item_bound_device layout: a card with two buttons,
 * battery icons inside a ConstraintLayout, several text views and a RectangleAnimationView. Both
 * inflate overloads build the view tree and pass its root to bind. bind looks up each child by ID
 * and hands all of them to the private constructor, and it can also be called on a root that was
 * inflated elsewhere. Callers then read the public final fields instead of repeating findViewById,
 * and getRoot returns the card itself.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.view.RectangleAnimationView;

public final class ItemBoundDeviceBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot. bind casts the root it is given to CardView,
     * so a root of any other type fails there with ClassCastException.
     */
    @NonNull
    private final CardView rootView;

    /**
     * Every public view field is final and set once in the constructor. bind reaches the
     * constructor only after each lookup has returned non-null, so none of these fields is ever
     * null.
     */
    @NonNull
    public final AppCompatButton btnSwitch;

    @NonNull
    public final AppCompatButton btnUnbind;

    @NonNull
    public final ImageView deviceManagementBattery;

    @NonNull
    public final ImageView deviceManagementBatteryCharge;

    @NonNull
    public final ConstraintLayout deviceManagementBatteryLayout;

    @NonNull
    public final TextView deviceManagementConnectionStatus;

    @NonNull
    public final TextView deviceManagementName;

    @NonNull
    public final RectangleAnimationView deviceManagementRectangleAnimationView;

    @NonNull
    public final ImageView homeDeviceBluetoothBtn;

    @NonNull
    public final ImageView homeDeviceGlassesIcon;

    @NonNull
    public final TextView tvActiveTag;

    @NonNull
    public final TextView tvBatteryLevel;

    @NonNull
    public final TextView tvMacAddress;

    /**
     * Private, so bind is the only way to get an instance. It stores the given views as they are
     * and does no checks of its own.
     */
    private ItemBoundDeviceBinding(@NonNull CardView rootView, @NonNull AppCompatButton btnSwitch,
            @NonNull AppCompatButton btnUnbind, @NonNull ImageView deviceManagementBattery,
            @NonNull ImageView deviceManagementBatteryCharge,
            @NonNull ConstraintLayout deviceManagementBatteryLayout,
            @NonNull TextView deviceManagementConnectionStatus, @NonNull TextView deviceManagementName,
            @NonNull RectangleAnimationView deviceManagementRectangleAnimationView,
            @NonNull ImageView homeDeviceBluetoothBtn, @NonNull ImageView homeDeviceGlassesIcon,
            @NonNull TextView tvActiveTag, @NonNull TextView tvBatteryLevel,
            @NonNull TextView tvMacAddress) {
        this.rootView = rootView;
        this.btnSwitch = btnSwitch;
        this.btnUnbind = btnUnbind;
        this.deviceManagementBattery = deviceManagementBattery;
        this.deviceManagementBatteryCharge = deviceManagementBatteryCharge;
        this.deviceManagementBatteryLayout = deviceManagementBatteryLayout;
        this.deviceManagementConnectionStatus = deviceManagementConnectionStatus;
        this.deviceManagementName = deviceManagementName;
        this.deviceManagementRectangleAnimationView = deviceManagementRectangleAnimationView;
        this.homeDeviceBluetoothBtn = homeDeviceBluetoothBtn;
        this.homeDeviceGlassesIcon = homeDeviceGlassesIcon;
        this.tvActiveTag = tvActiveTag;
        this.tvBatteryLevel = tvBatteryLevel;
        this.tvMacAddress = tvMacAddress;
    }

    /**
     * Returns the same object bind received, typed as CardView so callers need no cast.
     */
    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    /**
     * Delegates with no parent, so the root is not attached and gets no layout params from a
     * container. The caller must add getRoot() to a container itself.
     */
    @NonNull
    public static ItemBoundDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false, because addView is then called on it
     * directly.
     */
    @NonNull
    public static ItemBoundDeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false, so the inflater returns the inflated root rather than parent.
        // parent only supplies the root's layout params, and attaching happens separately below.
        View root = inflater.inflate(R.layout.item_bound_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemBoundDeviceBinding bind(@NonNull View rootView) {
        // On the first missing view, break out and report its resource name.
        int id;
        // id is updated before every lookup, so when a lookup returns null and breaks out, it
        // still holds the ID that failed. Lookups run in a fixed order, so if several views are
        // missing, only the first one in this order is reported.
        missingId: {
            id = R.id.btn_switch;
            AppCompatButton btnSwitch = ViewBindings.findChildViewById(rootView, id);
            if (btnSwitch == null) {
                break missingId;
            }

            id = R.id.btn_unbind;
            AppCompatButton btnUnbind = ViewBindings.findChildViewById(rootView, id);
            if (btnUnbind == null) {
                break missingId;
            }

            // Example: if both buttons resolve but this lookup returns null, id stays
            // R.id.deviceManagementBattery. The break then skips the constructor call, and the
            // exception message names this view.
            id = R.id.deviceManagementBattery;
            ImageView deviceManagementBattery = ViewBindings.findChildViewById(rootView, id);
            if (deviceManagementBattery == null) {
                break missingId;
            }

            id = R.id.deviceManagementBatteryCharge;
            ImageView deviceManagementBatteryCharge = ViewBindings.findChildViewById(rootView, id);
            if (deviceManagementBatteryCharge == null) {
                break missingId;
            }

            id = R.id.deviceManagementBatteryLayout;
            ConstraintLayout deviceManagementBatteryLayout = ViewBindings.findChildViewById(rootView, id);
            if (deviceManagementBatteryLayout == null) {
                break missingId;
            }

            id = R.id.device_management_connection_status;
            TextView deviceManagementConnectionStatus = ViewBindings.findChildViewById(rootView, id);
            if (deviceManagementConnectionStatus == null) {
                break missingId;
            }

            id = R.id.device_management_name;
            TextView deviceManagementName = ViewBindings.findChildViewById(rootView, id);
            if (deviceManagementName == null) {
                break missingId;
            }

            id = R.id.deviceManagementRectangleAnimationView;
            RectangleAnimationView deviceManagementRectangleAnimationView = ViewBindings.findChildViewById(rootView, id);
            if (deviceManagementRectangleAnimationView == null) {
                break missingId;
            }

            id = R.id.home_device_bluetooth_btn;
            ImageView homeDeviceBluetoothBtn = ViewBindings.findChildViewById(rootView, id);
            if (homeDeviceBluetoothBtn == null) {
                break missingId;
            }

            id = R.id.home_device_glasses_icon;
            ImageView homeDeviceGlassesIcon = ViewBindings.findChildViewById(rootView, id);
            if (homeDeviceGlassesIcon == null) {
                break missingId;
            }

            id = R.id.tv_active_tag;
            TextView tvActiveTag = ViewBindings.findChildViewById(rootView, id);
            if (tvActiveTag == null) {
                break missingId;
            }

            id = R.id.tv_battery_level;
            TextView tvBatteryLevel = ViewBindings.findChildViewById(rootView, id);
            if (tvBatteryLevel == null) {
                break missingId;
            }

            id = R.id.tv_mac_address;
            TextView tvMacAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvMacAddress == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups succeeded. The cast of the root is the one
            // check still left.
            return new ItemBoundDeviceBinding((CardView) rootView, btnSwitch, btnUnbind,
                    deviceManagementBattery, deviceManagementBatteryCharge,
                    deviceManagementBatteryLayout, deviceManagementConnectionStatus,
                    deviceManagementName, deviceManagementRectangleAnimationView,
                    homeDeviceBluetoothBtn, homeDeviceGlassesIcon, tvActiveTag, tvBatteryLevel,
                    tvMacAddress);
        }
        // getResourceName gives the package:type/entry form, so the message ends with something
        // like id/tv_mac_address.
        String missingId = rootView.getResources().getResourceName(id);
        // Reported as a NullPointerException, so a layout that lacks one of these IDs fails at
        // bind time rather than later, when a field is used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
