/*
 * Builds the volume adjustment binding from an inflated tree. sViewsWithIds gives seven view ids
 * slots 1 to 7, and mapBindings fills an eight-slot array with the LinearLayout root in slot 0.
 * The private constructor maps the slots onto the base constructor's arguments and wraps the title
 * slot in a nested binding. A lock-guarded dirty-flag word records whether a rebind is pending;
 * executing bindings only clears it.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityVolumeAdjustmentBindingImpl extends ActivityVolumeAdjustmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.toolbar, 1);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.cardVolumeAdjustment, 2);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.rgVolume, 3);
        // The id uses underscores while the field is rbModifyVolume; slots 4 and 5 are the two
        // radio buttons.
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.rb_modify_volume, 4);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.rb_song_switching, 5);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvSwipeEmpty, 6);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.swipeConfirm, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityVolumeAdjustmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the array length: the root in slot 0 plus the seven mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityVolumeAdjustmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 becomes an IncludeTitleBinding bound to the included title's root when a view was
        // found, otherwise null. The other slots are cast in the base constructor's order, so slot
        // 7 (swipeConfirm) is fifth.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[2]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.RadioGroup) bindings[3]
            , (android.widget.Button) bindings[7]
            , (bindings[1] != null) ? com.fenrozo.smartwatch.app.databinding.IncludeTitleBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 1 marks a full rebind as pending, and requestRebind then schedules
                // executeBindings.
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
