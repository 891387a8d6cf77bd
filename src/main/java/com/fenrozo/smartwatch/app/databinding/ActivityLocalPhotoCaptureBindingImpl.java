/*
 * Builds the camera capture screen binding by walking the inflated tree once and picking out the
 * root and seventeen id-tagged views into an eighteen-slot array. It then hands them to the parent
 * constructor in that constructor's parameter order. No variables or observed fields exist, so
 * rebinding comes down to three steps. invalidateAll sets one dirty bit, requestRebind schedules a
 * pass, and executeBindings clears the bits.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * 相机预览 + 截图裁切页布局绑定实现类
 * 布局：activity_local_photo_capture
 */
public class ActivityLocalPhotoCaptureBindingImpl extends ActivityLocalPhotoCaptureBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    private static final SparseIntArray viewIdToIndex;

    /**
     * Starts with all bits set; the constructor's invalidateAll narrows it to 0x1, and
     * executeBindings resets it to 0.
     */
    private long dirtyFlags = -1L;

    @NonNull
    private final ConstraintLayout rootLayout;

    static {
        includedLayouts = null;
        // Slot numbers start at 1 because slot 0 receives the root ConstraintLayout.
        viewIdToIndex = new SparseIntArray();
        viewIdToIndex.put(R.id.view_finder, 1);
        viewIdToIndex.put(R.id.iv_captured, 2);
        viewIdToIndex.put(R.id.crop_overlay, 3);
        viewIdToIndex.put(R.id.layout_top_bar, 4);
        viewIdToIndex.put(R.id.btn_back, 5);
        viewIdToIndex.put(R.id.tv_title, 6);
        viewIdToIndex.put(R.id.layout_bottom_panel, 7);
        viewIdToIndex.put(R.id.layout_camera_controls, 8);
        viewIdToIndex.put(R.id.btn_shutter, 9);
        viewIdToIndex.put(R.id.btn_gallery, 10);
        viewIdToIndex.put(R.id.btn_flash, 11);
        viewIdToIndex.put(R.id.layout_crop_controls, 12);
        viewIdToIndex.put(R.id.btn_confirm, 13);
        viewIdToIndex.put(R.id.layout_language_selector, 14);
        viewIdToIndex.put(R.id.tv_source_lang, 15);
        viewIdToIndex.put(R.id.iv_swap_lang, 16);
        viewIdToIndex.put(R.id.tv_target_lang, 17);
    }

    public ActivityLocalPhotoCaptureBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 18 passed here is the array length: the root plus the seventeen ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, includedLayouts,
                viewIdToIndex));
    }
    private ActivityLocalPhotoCaptureBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order: for example, btnBack
        // comes from slot 5, btnConfirm from slot 13, and viewFinder, the last parameter, from
        // slot 1.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[5]
                , (android.widget.ImageView) bindings[13]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.ImageView) bindings[10]
                , (android.widget.FrameLayout) bindings[9]
                , (com.fenrozo.smartwatch.app.ui.widget.CropOverlayView) bindings[3]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[16]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
                , (android.widget.LinearLayout) bindings[14]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
                , (android.widget.TextView) bindings[15]
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[6]
                , (androidx.camera.view.PreviewView) bindings[1]
                );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag before setRootTag ties this binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so that the first scheduled pass runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that invalidateAll and executeBindings take.
        synchronized (this) {
            if (dirtyFlags != 0) {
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
        // No observable fields are registered, which matches the zero local field count passed to
        // the parent, so there is never a change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
