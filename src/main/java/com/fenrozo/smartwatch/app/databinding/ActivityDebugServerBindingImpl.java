/*
 * Concrete binding for the debug server layout. Static initialisation builds sViewsWithIds, which
 * maps twelve view ids to indices 1 to 12. The public constructor lets mapBindings gather the tree
 * into a 13-slot array, with the root LinearLayout at 0. The private constructor casts each slot
 * into the parent's fields, clears the root tag, attaches itself with setRootTag and marks itself
 * dirty. No variables or observables exist, so the remaining overrides only manage mDirtyFlags.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityDebugServerBindingImpl extends ActivityDebugServerBinding {

    /**
     * Null since the layout has no included layouts to bind.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each put gives the array index for an id; the highest index is 12, so the array passed
        // to mapBindings needs 13 slots including the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etAppName, 1);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etCurrentVersion, 2);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnCheckOtaUpgrade, 3);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnCheckOtaUpgrade2, 4);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.layoutAiAccessConfig, 5);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etUserLang, 6);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnAiAccessConfig, 7);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnAiAccessConfigDecrypt, 8);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnClearResults, 9);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvRequestStatus, 10);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvResponseData, 11);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvErrorMessage, 12);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityDebugServerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 must equal the highest index plus one, or mapBindings would have no slot for
        // tvErrorMessage at 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityDebugServerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order. For example, btnAiAccessConfig comes
        // first and is bindings[7] because its id was put at 7, and the LinearLayout argument is
        // bindings[5], the slot for layoutAiAccessConfig.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[9]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Removes the root's existing tag before setRootTag stores this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Ensures hasPendingBindings is true until the first executeBindings pass clears the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Only bit 0x1 is used; the rebind request is made outside the synchronized block.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work for any non-zero flag value, including the all-ones initial value.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any id while storing nothing, since no variable fields are declared.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no change can request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is the whole rebind; no view values depend on expressions.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
