/*
 * Connects the photo-style screen's views to the typed binding. A static table assigns 28 view ids
 * to slots, mapBindings fills a 29-slot array from the inflated root, and the private constructor
 * passes those slots to the parent in the parent's alphabetical parameter order. Nothing is
 * observed and no variable is kept, so rebinding only toggles a dirty flag under the instance
 * lock: invalidateAll sets it, hasPendingBindings reads it and executeBindings clears it.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrozo.smartwatch.app.R;

public class ActivityHomePhotoStyleBindingImpl extends ActivityHomePhotoStyleBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots run from 1 in layout order, one option at a time: card, header, check, seek-bar
        // container, value text, seek bar. For example, vivid uses slots 3 to 8, sb_contrast is
        // slot 26, and original takes only 27 and 28.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.iv_preview, 2);
        sViewsWithIds.put(R.id.card_vivid, 3);
        sViewsWithIds.put(R.id.ll_vivid_header, 4);
        sViewsWithIds.put(R.id.vivid_check, 5);
        sViewsWithIds.put(R.id.ll_vivid_seekbar_container, 6);
        sViewsWithIds.put(R.id.tv_vivid_value, 7);
        sViewsWithIds.put(R.id.sb_vivid, 8);
        sViewsWithIds.put(R.id.card_bright, 9);
        sViewsWithIds.put(R.id.ll_bright_header, 10);
        sViewsWithIds.put(R.id.bright_check, 11);
        sViewsWithIds.put(R.id.ll_bright_seekbar_container, 12);
        sViewsWithIds.put(R.id.tv_bright_value, 13);
        sViewsWithIds.put(R.id.sb_bright, 14);
        sViewsWithIds.put(R.id.card_sharpness, 15);
        sViewsWithIds.put(R.id.ll_sharpness_header, 16);
        sViewsWithIds.put(R.id.sharpness_check, 17);
        sViewsWithIds.put(R.id.ll_sharpness_seekbar_container, 18);
        sViewsWithIds.put(R.id.tv_sharpness_value, 19);
        sViewsWithIds.put(R.id.sb_sharpness, 20);
        sViewsWithIds.put(R.id.card_contrast, 21);
        sViewsWithIds.put(R.id.ll_contrast_header, 22);
        sViewsWithIds.put(R.id.contrast_check, 23);
        sViewsWithIds.put(R.id.ll_contrast_seekbar_container, 24);
        sViewsWithIds.put(R.id.tv_contrast_value, 25);
        sViewsWithIds.put(R.id.sb_contrast, 26);
        sViewsWithIds.put(R.id.card_original, 27);
        sViewsWithIds.put(R.id.original_check, 28);
    }
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public ActivityHomePhotoStyleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 29 is root slot 0 plus the 28 mapped ids. Adding an id to the table without raising this
        // count leaves its slot outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private ActivityHomePhotoStyleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's alphabetical parameter order, so the slots jump:
        // bright_check (11) comes first and card_bright (9) second. A cast that does not match the
        // view at its slot throws ClassCastException here. Slot 1 goes through
        // IncludeTitleBinding.bind, or stays null if absent, and a local field count of 0 means
        // nothing is observed.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[11]
            , (androidx.cardview.widget.CardView) bindings[9]
            , (androidx.cardview.widget.CardView) bindings[21]
            , (androidx.cardview.widget.CardView) bindings[27]
            , (androidx.cardview.widget.CardView) bindings[15]
            , (androidx.cardview.widget.CardView) bindings[3]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[24]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[18]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ImageView) bindings[28]
            , (com.fenrozo.smartwatch.app.view.TouchOptimizedSeekBar) bindings[14]
            , (com.fenrozo.smartwatch.app.view.TouchOptimizedSeekBar) bindings[26]
            , (com.fenrozo.smartwatch.app.view.TouchOptimizedSeekBar) bindings[20]
            , (com.fenrozo.smartwatch.app.view.TouchOptimizedSeekBar) bindings[8]
            , (android.widget.ImageView) bindings[17]
            , (bindings[1] != null) ? com.fenrozo.smartwatch.app.databinding.IncludeTitleBinding.bind((View) bindings[1]) : null
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            );
        // The root is the LinearLayout at slot 0. Its tag is cleared, and setRootTag then records
        // this binding on the root view.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty and requests the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The value 1 replaces the initial all-ones flags; any nonzero value reads as
                // pending.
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
            // Stores nothing and returns true for every id and value.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so changes never request a rebind through this method.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the pending state, because no view property is set in this pass.
        // hasPendingBindings then returns false until invalidateAll runs again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
