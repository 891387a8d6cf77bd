/*
 * Concrete binding for the splash layout, whose only bound view is its root. viewIdMap is null and
 * the array has one slot, so mapBindings yields just the root, which becomes clImg. The layout has
 * no variables or observed fields. The lifecycle methods only move dirtyFlags between pending and
 * clear, synchronized on this.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

public class ActivitySplashBindingImpl extends ActivitySplashBinding {
    @Nullable
    private static final SparseIntArray viewIdMap = null;
    /**
     * Starts at -1 (all bits pending) until the constructor's invalidateAll call sets it to 1.
     */
    private long dirtyFlags = -1L;
    @Nullable
    private static final IncludedLayouts includedLayouts = null;

    public ActivitySplashBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot is enough because the root is the only mapped view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, includedLayouts, viewIdMap));
    }

    private ActivitySplashBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[0] is the root view itself, so clImg and the binding root are the same
        // ConstraintLayout.
        super(bindingComponent, root, 0, (ConstraintLayout)bindings[0]);
        this.clImg.setTag((Object)null);
        // Clears the root's tag, and setRootTag then stores this binding on root.
        this.setRootTag(root);
        // Requests the initial rebind, which only clears dirtyFlags.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 1L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * With nothing to bind, a pass just resets dirtyFlags so hasPendingBindings returns false.
     */
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0L;
        }
    }
}
