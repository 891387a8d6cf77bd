/*
 * Gives typed references to the device management layout: the title toolbar as a nested binding,
 * the device list, and an empty-state container with its add-device button. Instances come only
 * from the static inflate and bind methods. These route into ViewDataBinding with
 * R.layout.activity_home_device_management. The concrete subclass supplies each resolved view to
 * the protected constructor.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrozo.smartwatch.app.R;

public abstract class ActivityHomeDeviceManagementBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatButton btnEmptyAddDevice;

    @NonNull
    public final LinearLayout layoutEmptyView;

    @NonNull
    public final RecyclerView recyclerDevicesManagement;

    @NonNull
    public final IncludeTitleBinding toolbar;

    /**
     * Views must arrive in this parameter order; each is stored once in a final field.
     */
    protected ActivityHomeDeviceManagementBinding(Object _bindingComponent, View _root,
            int _localFieldCount, AppCompatButton btnEmptyAddDevice, LinearLayout layoutEmptyView,
            RecyclerView recyclerDevicesManagement, IncludeTitleBinding toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnEmptyAddDevice = btnEmptyAddDevice;
        this.layoutEmptyView = layoutEmptyView;
        this.recyclerDevicesManagement = recyclerDevicesManagement;
        this.toolbar = toolbar;
    }

    @NonNull
    public static ActivityHomeDeviceManagementBinding inflate(@NonNull LayoutInflater inflater) {
        // Routes through the component overload with no parent and no attaching, so the caller
        // must place getRoot() in the window.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityHomeDeviceManagementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // With a parent given, the root's layout params are built for that parent, and
        // attachToRoot decides whether the view is also added to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityHomeDeviceManagementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Every inflate path ends here with the fixed layout id, so this binding only wraps
        // activity_home_device_management.
        return ViewDataBinding.<ActivityHomeDeviceManagementBinding>inflateInternal(inflater, R.layout.activity_home_device_management, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static ActivityHomeDeviceManagementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<ActivityHomeDeviceManagementBinding>inflateInternal(inflater, R.layout.activity_home_device_management, null, false, component);
    }

    public static ActivityHomeDeviceManagementBinding bind(@NonNull View view) {
        // Wraps an already inflated view using the default component; the view should be this
        // layout's root.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityHomeDeviceManagementBinding bind(@NonNull View view,
            @Nullable Object component) {
        // The inherited bind returns the base type, hence the cast to this binding class.
        return (ActivityHomeDeviceManagementBinding)bind(component, view, R.layout.activity_home_device_management);
    }
}
