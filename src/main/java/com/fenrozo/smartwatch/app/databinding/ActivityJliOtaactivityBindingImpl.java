/*
 * Binds the activity_jli_otaactivity layout. mapBindings fills four slots, and the constructor
 * casts slots 2 and 3 into the parent's two fields. It also wraps slot 1 as an IncludeTitleBinding
 * and keeps slot 0 as the LinearLayout root. The binding has no variables or observables, so
 * executeBindings only clears mDirtyFlags. That flag is set by invalidateAll and tested by
 * hasPendingBindings, all under the same lock on this.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public class ActivityJliOtaactivityBindingImpl extends ActivityJliOtaactivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only tv_upgrade and progressBar are mapped by id, to slots 2 and 3. Slot 1 is not listed
        // in this table.
        sViewsWithIds.put(R.id.tv_upgrade, 2);
        sViewsWithIds.put(R.id.progressBar, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    /**
     * Stays null whenever mapBindings leaves slot 1 empty.
     */
    @Nullable
    private final com.fenrozo.smartwatch.app.databinding.IncludeTitleBinding includeTitle;

    public ActivityJliOtaactivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Requests four slots: the root at 0, the title at 1, and the two id-mapped views at 2 and
        // 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityJliOtaactivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Wraps slot 1 with IncludeTitleBinding.bind only when it holds a view. An empty slot
        // leaves includeTitle null instead of throwing.
        this.includeTitle = bindings[1] != null ? com.fenrozo.smartwatch.app.databinding.IncludeTitleBinding.bind((android.view.View) bindings[1]) : null;
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value counts as a pending binding.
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

    /**
     * No variables exist, so nothing is stored, and the method returns true for any id.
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
     * Only clears the pending flag under the lock; no view values are written.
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
