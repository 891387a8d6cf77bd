/*
 * Builds the binding for the multimodal lite debug layout. It maps ten view ids to slots 1 to 10,
 * fills an 11-slot array through mapBindings, and passes those slots to the superclass in its
 * field order, taking the ScrollView root from slot 0. Because the layout has no variables,
 * rebinding only clears a dirty flag, which is set at construction and by invalidateAll.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityDebugMultimodalLiteBindingImpl extends ActivityDebugMultimodalLiteBinding {

    /**
     * Null: no included layouts exist to bind.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slot numbers follow the order the ids are put, for example tvApiStatus at 1 and tvFinalLog
     * at 10. A new view needs a slot here, a larger array size and a superclass argument.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvApiStatus, 1);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvConfigStatus, 2);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnRefreshToken, 3);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnToggleSession, 4);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvTtsGainValue, 5);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnResetTtsGain, 6);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.seekbarTtsGain, 7);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvRespondingHint, 8);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvPartial, 9);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvFinalLog, 10);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public ActivityDebugMultimodalLiteBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 covers slots 0 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityDebugMultimodalLiteBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells ViewDataBinding that no observable fields are watched. Slots are passed in
        // superclass order: btnRefreshToken comes first from slot 3, the SeekBar from slot 7, and
        // tvTtsGainValue last from slot 5.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[4]
            , (android.widget.SeekBar) bindings[7]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            );
        // Clearing the root's tag and calling setRootTag attaches this binding to the ScrollView
        // root.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // All access to the flag locks on this binding, so a value set here is seen by
        // executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True until executeBindings has reset the flag.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores nothing and returns true; there are no variables.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * There are no bound expressions, so a rebind just clears the flag, and hasPendingBindings
     * then reports false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
