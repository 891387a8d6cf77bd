/*
 * Binds the battery debug layout. It maps eight child views, six text views plus the btnClearLog
 * and btnExportLog buttons, into slots 1-8 of a nine-slot array behind the root LinearLayout. The
 * constructor reorders those slots into the superclass's parameter order. mDirtyFlags runs a
 * rebind cycle that updates no views, since the layout declares no variables.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityDebugBatteryBindingImpl extends ActivityDebugBatteryBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers follow the order of this list; slot 0 is reserved for the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvMacAddress, 1);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvBatteryLevel, 2);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvOriginalBattery, 3);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvIsCharging, 4);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvEventTime, 5);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnClearLog, 6);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnExportLog, 7);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvBatteryLog, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityDebugBatteryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityDebugBatteryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes buttons 6 and 7 first, then text views 2, 8, 5, 4, 1 and 3. Renumbering the table
        // above requires the same change here, or a field receives the wrong view.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root with this binding before the first invalidateAll.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending whenever any dirty bit remains, including the all-ones start value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts every id without storing a value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
