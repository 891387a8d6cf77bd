/*
 * Concrete binding for the activity_debug_wifi layout. The static block assigns 29 view ids to
 * indices 1 to 29 in sViewsWithIds. The public constructor calls mapBindings to collect the tree
 * into a 30-slot array, with the root ScrollView at 0. The private constructor casts each slot and
 * passes them to the superclass constructor as 20 Buttons, 2 EditTexts and 7 TextViews, then
 * clears the root tag, calls setRootTag and invalidates. With no binding variables or observed
 * fields, the lifecycle overrides only set, test and clear mDirtyFlags.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityDebugWifiBindingImpl extends ActivityDebugWifiBinding {

    /**
     * Null because the layout includes no other layouts, so no nested bindings are created.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Indices follow the view order in this block, from tvPermissionStatus at 1 to
        // tvWanWifiInfo at 29, with no gaps. Adding a view with an id means taking index 30,
        // raising the count passed to mapBindings and adding a cast in the superclass parameter
        // order.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvPermissionStatus, 1);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnCheckPermissions, 2);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnRequestPermissions, 3);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvWifiStatus, 4);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnEnableWifi, 5);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDisableWifi, 6);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnScanWifi, 7);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvScanResult, 8);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etWifiSsid, 9);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etWifiPassword, 10);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnConnectWifi, 11);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnConnectLanWifi, 12);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDisconnectWifi, 13);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnSyncLanWifiToEditbox, 14);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnGetWifiInfo, 15);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnGetWifiIp, 16);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvWifiInfo, 17);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnTestConnection, 18);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvNetworkStatus, 19);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnRefreshAllNetworkInfo, 20);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnEnableGlassesWifi, 21);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDisableGlassesWifi, 22);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnGetGlassesLanStatus, 23);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnGetGlassesLanWifiInfo, 24);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvLanWifiInfo, 25);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnGetGlassesWanStatus, 26);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnGetGlassesWanWifiInfo, 27);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnSetGlassesWanWifi, 28);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvWanWifiInfo, 29);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public ActivityDebugWifiBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 30 is the array length: one slot for the root plus the 29 indices above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private ActivityDebugWifiBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass constructor's parameter order, not the index order. For
        // example, the first Button argument is bindings[2], the slot of R.id.btnCheckPermissions.
        // The first EditText is bindings[10] (etWifiPassword), ahead of bindings[9] (etWifiSsid).
        // Because all twenty Buttons share one type, a reordered argument would still compile but
        // bind the wrong button.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[12]
            , (android.widget.Button) bindings[11]
            , (android.widget.Button) bindings[22]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[13]
            , (android.widget.Button) bindings[21]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[23]
            , (android.widget.Button) bindings[24]
            , (android.widget.Button) bindings[26]
            , (android.widget.Button) bindings[27]
            , (android.widget.Button) bindings[15]
            , (android.widget.Button) bindings[16]
            , (android.widget.Button) bindings[20]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[28]
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[18]
            , (android.widget.EditText) bindings[10]
            , (android.widget.EditText) bindings[9]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the tag on the root ScrollView before setRootTag attaches this binding to the
        // root, so later lookups on that view return this instance.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts in the dirty state so that the first pending-bindings pass runs executeBindings
        // once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets the single used bit 0x1 while holding the lock; requestRebind is called after the
        // lock is released.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true for any non-zero flags, from construction or invalidateAll until
        // executeBindings resets them.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and reports true for any variableId, since the binding has no variable
        // fields.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the flags; no expressions write values into the views.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
