/*
 * Abstract binding base for the debug battery screen. It holds eight non-null view references, two
 * Buttons and six TextViews, assigned once by the protected constructor, and offers static inflate
 * and bind factories. Every factory ends in ViewDataBinding.inflateInternal or the base bind with
 * layout R.layout.activity_debug_battery. The overloads without a component argument supply
 * DataBindingUtil.getDefaultComponent().
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public abstract class ActivityDebugBatteryBinding extends ViewDataBinding {
    @NonNull
    public final Button btnClearLog;
    @NonNull
    public final Button btnExportLog;
    @NonNull
    public final TextView tvBatteryLevel;
    @NonNull
    public final TextView tvBatteryLog;
    @NonNull
    public final TextView tvEventTime;
    @NonNull
    public final TextView tvIsCharging;
    @NonNull
    public final TextView tvMacAddress;
    @NonNull
    public final TextView tvOriginalBattery;
    /**
     * Called by a generated subclass with the views already located. _localFieldCount goes
     * straight to ViewDataBinding, and each view is stored in the field of the same name.
     */
    protected ActivityDebugBatteryBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button btnClearLog, Button btnExportLog, TextView tvBatteryLevel, TextView tvBatteryLog,
            TextView tvEventTime, TextView tvIsCharging, TextView tvMacAddress,
            TextView tvOriginalBattery) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnClearLog = btnClearLog;
        this.btnExportLog = btnExportLog;
        this.tvBatteryLevel = tvBatteryLevel;
        this.tvBatteryLog = tvBatteryLog;
        this.tvEventTime = tvEventTime;
        this.tvIsCharging = tvIsCharging;
        this.tvMacAddress = tvMacAddress;
        this.tvOriginalBattery = tvOriginalBattery;
    }
    @NonNull
    public static ActivityDebugBatteryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // root supplies layout params for the inflated view, and attachToRoot decides whether the
        // view is also added to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityDebugBatteryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return ViewDataBinding.<ActivityDebugBatteryBinding>inflateInternal(inflater, R.layout.activity_debug_battery, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityDebugBatteryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityDebugBatteryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object bindingComponent) {
        // With no parent and attachToRoot false, the returned binding's root view is detached, so
        // the caller adds it, for example through setContentView.
        return ViewDataBinding.<ActivityDebugBatteryBinding>inflateInternal(inflater, R.layout.activity_debug_battery, null, false, bindingComponent);
    }
    public static ActivityDebugBatteryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityDebugBatteryBinding bind(@NonNull View view,
            @Nullable Object bindingComponent) {
        // The cast assumes view was inflated from activity_debug_battery, because the base bind is
        // told that layout id.
        return (ActivityDebugBatteryBinding)bind(bindingComponent, view, R.layout.activity_debug_battery);
    }
}
