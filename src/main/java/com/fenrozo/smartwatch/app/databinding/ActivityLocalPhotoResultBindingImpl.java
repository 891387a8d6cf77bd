/*
 * Constructs the result screen binding from the inflated tree. mapBindings gathers the root and
 * ten id-tagged views into an eleven-slot array. The title slot is wrapped in its own
 * IncludeTitleBinding, and the other slots are cast into the parent's fields. With no variables or
 * observed fields, the rebinding cycle only sets one dirty bit and later clears it.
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
 * 识别结果展示页布局绑定实现类
 * 布局：activity_local_photo_result
 */
public class ActivityLocalPhotoResultBindingImpl extends ActivityLocalPhotoResultBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    private static final SparseIntArray viewIdToIndex;

    /**
     * Pending-rebind bits, read and written under the instance lock after construction.
     */
    private long dirtyFlags = -1L;

    @NonNull
    private final ConstraintLayout rootLayout;

    static {
        includedLayouts = null;
        viewIdToIndex = new SparseIntArray();
        // The title bar gets slot 1, and slot 0 is the root ConstraintLayout, which gives 11 slots
        // for ten ids.
        viewIdToIndex.put(R.id.toolbar, 1);
        viewIdToIndex.put(R.id.tv_timestamp, 2);
        viewIdToIndex.put(R.id.iv_cropped_result, 3);
        viewIdToIndex.put(R.id.tv_ai_header, 4);
        viewIdToIndex.put(R.id.layout_loading, 5);
        viewIdToIndex.put(R.id.tv_loading_text, 6);
        viewIdToIndex.put(R.id.tv_ai_result, 7);
        viewIdToIndex.put(R.id.layout_error, 8);
        viewIdToIndex.put(R.id.tv_error_msg, 9);
        viewIdToIndex.put(R.id.btn_retry, 10);
    }

    public ActivityLocalPhotoResultBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, includedLayouts,
                viewIdToIndex));
    }
    private ActivityLocalPhotoResultBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parameter order differs from slot order: btnRetry, the first parameter, comes from slot
        // 10, and tvTimestamp, the last, comes from slot 2. A null title slot produces a null
        // toolbar instead of a bind call.
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[10]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.LinearLayout) bindings[8]
                , (android.widget.LinearLayout) bindings[5]
                , (bindings[1] != null) ? com.fenrozo.smartwatch.app.databinding.IncludeTitleBinding.bind((android.view.View) bindings[1]) : null
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[2]
                );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Lets later lookups on the root view return this binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                dirtyFlags = 0x1L;
        }
        // Queues a pass that calls executeBindings later instead of running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to bind, the pass only clears the dirty bits, so hasPendingBindings
            // then reports false.
            this.dirtyFlags = 0;
        }
    }
}
