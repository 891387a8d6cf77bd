/*
 * Concrete binding for the timbre item. The constructor maps the inflated views into a five-slot
 * array and passes the views to the parent constructor. Slot 0 holds the LinearLayout root, and
 * slots 1 to 4 are keyed by the view IDs registered in the static block. No variables or observed
 * fields exist, so a rebind only clears dirtyFlags and touches no views.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.fenrozo.smartwatch.app.R;

public class ItemVoiceAssistantTimbreBindingImpl extends ItemVoiceAssistantTimbreBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdIndexes;
    /**
     * Pending-work mask: invalidateAll sets it to 1 and executeBindings resets it to 0, and any
     * nonzero value means a rebind is pending.
     */
    private long dirtyFlags;

    public ItemVoiceAssistantTimbreBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 5 matches the slots the constructor below reads, indices 0 through 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, viewIdIndexes));
    }

    private ItemVoiceAssistantTimbreBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ShapeableImageView) bindings[2], (ImageView) bindings[3], (LinearLayout) bindings[0], (TextView) bindings[4], (View) bindings[1]);
        this.dirtyFlags = -1;
        // Clears the tag on the root layout once mapBindings has placed it. setRootTag then
        // records this binding on root so the library can find it from the view.
        this.layoutRoot.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Guarded by this object's lock, like the reads in hasPendingBindings and the reset in
            // executeBindings, so all three see each other's writes.
            this.dirtyFlags = 1;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    static {
        includedLayouts = null;
        viewIdIndexes = new SparseIntArray();
        // For example, R.id.img_check maps to 3, so bindings[3] is cast to ImageView and becomes
        // imgCheck.
        viewIdIndexes.put(R.id.view_item_bg, 1);
        viewIdIndexes.put(R.id.img_avatar, 2);
        viewIdIndexes.put(R.id.img_check, 3);
        viewIdIndexes.put(R.id.tv_title, 4);
    }
}
