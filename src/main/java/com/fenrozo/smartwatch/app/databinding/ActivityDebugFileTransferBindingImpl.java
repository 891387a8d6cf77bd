/*
 * Concrete binding for the file transfer debug layout, whose root is a LinearLayout rather than a
 * ScrollView. A static table gives each of the twelve view ids a slot, mapBindings fills a 13-slot
 * array from the inflated tree, and the constructor forwards the slots to the parent's fields. No
 * variables or observed fields exist, so rebinding only sets and clears one dirty bit.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityDebugFileTransferBindingImpl extends ActivityDebugFileTransferBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 belongs to the root LinearLayout, so the ids occupy slots 1 to 12 and mapBindings
        // receives 13. Adding an id means a new entry and a higher count.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvFileTransferStatus, 1);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnFileTransferList, 2);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnFileTransferPut, 3);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnFileTransferGet, 4);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnFileTransferDele, 5);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnFileTransferSize, 6);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnFileTransferBatchImport, 7);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnFileTransferClearLog, 8);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.progressFileTransfer, 9);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvFileTransferProgress, 10);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.rvFileTransferEntries, 11);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvFileTransferLog, 12);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityDebugFileTransferBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityDebugFileTransferBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot goes to the parent parameter for the same field. btnFileTransferBatchImport
        // comes first from slot 7, and tvFileTransferStatus, slot 1, comes last. A view whose type
        // differs from its cast fails here with ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[6]
            , (android.widget.ProgressBar) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[1]
            );
        // The cast matches the LinearLayout root, so changing the layout's root type also requires
        // changing this field and its cast.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because there is nothing else to track. requestRebind then
                // schedules executeBindings, which clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored, and true is returned for every id.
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
