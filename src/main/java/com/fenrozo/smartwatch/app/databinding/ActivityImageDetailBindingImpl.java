/*
 * Binds the activity_image_detail layout in three steps. A static table maps each view id to a
 * slot, mapBindings fills a 39-slot array starting from the root view, and the private constructor
 * casts every slot into the matching field of ActivityImageDetailBinding. The only mutable state
 * is mDirtyFlags, guarded by synchronizing on this. invalidateAll sets it, hasPendingBindings
 * tests it, and executeBindings clears it without writing anything to the views. It starts with
 * every bit set, so a pending binding is reported even before the constructor calls invalidateAll.
 * The view model is stored by setViewModel, but no binding step reads it.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public class ActivityImageDetailBindingImpl extends ActivityImageDetailBinding  {

    /**
     * No included layouts are mapped, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each slot number doubles as an index into the bindings array, and slot 0 is left for the
        // root layout. For example, R.id.iv_preview maps to 8, so bindings[8] is later cast to
        // ShapeableImageView and becomes ivPreview.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_toolbar, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.iv_download, 4);
        sViewsWithIds.put(R.id.iv_delete, 5);
        sViewsWithIds.put(R.id.scroll_content, 6);
        sViewsWithIds.put(R.id.fl_image_container, 7);
        sViewsWithIds.put(R.id.iv_preview, 8);
        sViewsWithIds.put(R.id.iv_fullscreen, 9);
        sViewsWithIds.put(R.id.ll_compare_toggle, 10);
        sViewsWithIds.put(R.id.iv_compare_original, 11);
        sViewsWithIds.put(R.id.iv_compare_optimized, 12);
        sViewsWithIds.put(R.id.ll_progress_container, 13);
        sViewsWithIds.put(R.id.pb_optimize_progress, 14);
        sViewsWithIds.put(R.id.tv_progress_percent, 15);
        sViewsWithIds.put(R.id.btn_cancel_optimize, 16);
        sViewsWithIds.put(R.id.ll_actions_row, 17);
        sViewsWithIds.put(R.id.card_one_click_optimize, 18);
        sViewsWithIds.put(R.id.iv_action_one_click, 19);
        sViewsWithIds.put(R.id.tv_action_one_click, 20);
        sViewsWithIds.put(R.id.card_depth_optimize, 21);
        sViewsWithIds.put(R.id.iv_action_depth, 22);
        sViewsWithIds.put(R.id.tv_action_depth, 23);
        sViewsWithIds.put(R.id.card_style_painting, 24);
        sViewsWithIds.put(R.id.iv_action_style, 25);
        sViewsWithIds.put(R.id.tv_action_style, 26);
        sViewsWithIds.put(R.id.tv_section_info_title, 27);
        sViewsWithIds.put(R.id.ll_image_info_card, 28);
        sViewsWithIds.put(R.id.tv_info_date, 29);
        sViewsWithIds.put(R.id.tv_info_time, 30);
        sViewsWithIds.put(R.id.tv_info_size, 31);
        sViewsWithIds.put(R.id.tv_info_resolution, 32);
        sViewsWithIds.put(R.id.view_style_overlay_mask, 33);
        sViewsWithIds.put(R.id.ll_style_picker_panel, 34);
        sViewsWithIds.put(R.id.iv_close_style_panel, 35);
        sViewsWithIds.put(R.id.fl_style_loading, 36);
        sViewsWithIds.put(R.id.rv_style_panel_list, 37);
        sViewsWithIds.put(R.id.btn_style_panel_generate, 38);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ActivityImageDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Requests 39 slots: index 0 for the root and 1 through 38 for the ids in sViewsWithIds.
        // The count must stay larger than the highest slot number listed there.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }
    private ActivityImageDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 as the local field count, which matches onFieldChange observing nothing. Slots
        // are passed in parameter order, not slot order: bindings[16] (btn_cancel_optimize) comes
        // first and bindings[33] (view_style_overlay_mask) comes last.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[38]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.FrameLayout) bindings[36]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[9]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.ProgressBar) bindings[14]
            , (android.widget.RelativeLayout) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[37]
            , (androidx.core.widget.NestedScrollView) bindings[6]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[33]
            );
        // The root occupies slot 0. This cast throws ClassCastException if the layout's root
        // element is not a ConstraintLayout.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's plain tag is cleared before setRootTag records this binding on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs last, once every field is assigned. It marks the binding dirty and schedules the
        // first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings return true. The lock is the same one
                // executeBindings takes when it clears the flag.
                mDirtyFlags = 0x2L;
        }
        // Asks the base class to schedule executeBindings rather than running it inline.
        requestRebind();
    }

    /**
     * Reads the flag under the shared lock. It returns true before the first binding pass and
     * after invalidateAll, and false once executeBindings has run.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 1 is accepted. Its value is cast to ImageDetailViewModel, so a value of another
        // type throws ClassCastException. Any other id returns false and leaves the binding
        // unchanged.
        if (1 == variableId) {
            setViewModel((com.fenrozo.smartwatch.app.ui.viewmodels.ImageDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the reference. It neither sets a dirty flag nor requests a rebind, and
     * executeBindings reads nothing from it.
     */
    @Override
    public void setViewModel(@Nullable com.fenrozo.smartwatch.app.ui.viewmodels.ImageDetailViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    /**
     * Returns false: with a local field count of 0 nothing is registered for observation, so no
     * field change marks the binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Clears the pending flag under the lock and assigns no view values. After this,
     * hasPendingBindings returns false until the next invalidateAll.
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
