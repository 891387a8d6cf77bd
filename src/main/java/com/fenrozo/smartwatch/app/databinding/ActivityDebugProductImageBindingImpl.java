/*
 * Concrete binding for the product image debug layout. The static block fills sViewsWithIds, which
 * maps each view id to a slot in an Object array. The public constructor has mapBindings walk the
 * view tree into a 22-slot array, with slot 0 for the root ScrollView and slots 1 to 21 for the
 * views with ids. The private constructor then casts those slots into the parent's fields. The
 * binding declares no variables or observed fields, so its overrides only track mDirtyFlags, and a
 * rebind just clears the flag.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityDebugProductImageBindingImpl extends ActivityDebugProductImageBinding {

    /**
     * Null because the layout includes no other layouts, so mapBindings creates no nested
     * bindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Indices run from 1 to 21 without gaps, and with slot 0 for the root that gives the 22
        // passed to mapBindings. A new view with an id needs a new index here, a larger count and
        // a new cast below.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etMacAddress, 1);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etCustomerCode, 2);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etCustomerModel, 3);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etFirmwareVersion, 4);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnLoadCurrentDevice, 5);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnQueryApi, 6);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvApiStatusBadge, 7);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvApiDownUrlLabel, 8);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvApiRawResponse, 9);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etZipUrl, 10);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnInspectZip, 11);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvZipInspectionResult, 12);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvLocalCacheInfo, 13);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnClearAndReload, 14);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.ivPreviewHome, 15);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvSourceHome, 16);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.ivPreviewGesture0, 17);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvSourceGesture0, 18);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.ivPreviewGesture1, 19);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvSourceGesture1, 20);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnCopyReport, 21);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public ActivityDebugProductImageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings puts the root at index 0 and each descendant whose id appears in
        // sViewsWithIds at its mapped index, filling an array of length 22.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ActivityDebugProductImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked. Each cast takes the slot chosen in the
        // static block: btnClearAndReload is bindings[14] because R.id.btnClearAndReload maps to
        // 14. The argument order follows the parent constructor's parameters, not the index order.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[21]
            , (android.widget.Button) bindings[11]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[6]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[10]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[12]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the tag the inflated root carried before setRootTag attaches this binding to
        // root, so a later lookup on that view returns this object.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first pending-binding pass runs executeBindings once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Replaces the all-ones starting value with the single bit 0x1 under the lock.
        // requestRebind runs after the lock is released, so the scheduling is not done while
        // holding it.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction or invalidateAll until executeBindings resets the flags to zero.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and returns true for any variableId, because this binding has no variable
        // fields.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 no observables are registered, so this never requests a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the flags; there are no expressions whose values would be written to views.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
