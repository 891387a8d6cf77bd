/*
 * Concrete binding for the test-translate layout. The public constructor maps the view tree into
 * an 8-slot array by way of viewIdMap, and the private constructor reorders those slots into the
 * parent's constructor arguments. No variables or observed fields exist, so setVariable,
 * onFieldChange and executeBindings do no binding work. dirtyFlags tracks whether a rebind is
 * pending and is accessed under a lock on this.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public class ActivityTestTranslateBindingImpl extends ActivityTestTranslateBinding {
    @Nullable
    private static final SparseIntArray viewIdMap;
    private long dirtyFlags;
    @Nullable
    private static final IncludedLayouts includedLayouts;
    @NonNull
    private final LinearLayout rootLayout;

    public ActivityTestTranslateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: index 0 for the root layout and indices 1 to 7 for the ids in viewIdMap.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, includedLayouts, viewIdMap));
    }

    private ActivityTestTranslateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order. For example, the first
        // argument, btnPlay, comes from slot 5, and btnPlay2 comes from slot 7.
        super(bindingComponent, root, 0, (Button)bindings[5], (Button)bindings[7], (Button)bindings[3], (Button)bindings[4], (Button)bindings[6], (TextView)bindings[1], (TextView)bindings[2]);
        // Every bit starts dirty, and the invalidateAll call below resets the value to 1 before
        // the first pass.
        this.dirtyFlags = -1L;
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag((Object)null);
        // Clears the root layout's tag, then records this binding on root through setRootTag.
        this.setRootTag(root);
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

    /**
     * Returns true for any variable id, and nothing is kept.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The only work in a pass is clearing the pending flag.
     */
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0L;
        }
    }

    static {
        // No included layouts exist here, so every mapped view is a plain view slot.
        ViewDataBinding.IncludedLayouts layouts = null;
        SparseIntArray ids = new SparseIntArray();
        ids.put(R.id.tvStatus, 1);
        ids.put(R.id.tvTimer, 2);
        ids.put(R.id.btnRecord, 3);
        ids.put(R.id.btnStop, 4);
        ids.put(R.id.btnPlay, 5);
        ids.put(R.id.btnTransfer, 6);
        ids.put(R.id.btnPlay2, 7);
        includedLayouts = layouts;
        viewIdMap = ids;
    }
}
