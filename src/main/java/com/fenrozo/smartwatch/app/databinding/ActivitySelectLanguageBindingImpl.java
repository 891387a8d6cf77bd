/*
 * Concrete binding for the language-selection layout. The public constructor maps the view tree
 * into a 4-slot array by way of viewIdMap. The private constructor casts the slots into the
 * parent's fields and wraps the toolbar view with IncludeTitleBinding. No variables or observed
 * fields exist, so the lifecycle methods only manage dirtyFlags. dirtyFlags is read and written
 * under a lock on this by invalidateAll, hasPendingBindings and executeBindings.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrozo.smartwatch.app.R;

public class ActivitySelectLanguageBindingImpl extends ActivitySelectLanguageBinding {
    @Nullable
    private static final SparseIntArray viewIdMap;
    private long dirtyFlags;
    @Nullable
    private static final IncludedLayouts includedLayouts;
    @NonNull
    private final ConstraintLayout rootLayout;

    public ActivitySelectLanguageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: index 0 for the root and indices 1 to 3 for the ids in viewIdMap.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap));
    }

    private ActivitySelectLanguageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // language_recycler is slot 3 and search_bar is slot 2. The toolbar in slot 1 becomes an
        // IncludeTitleBinding only when that view exists, and otherwise stays null.
        super(bindingComponent, root, 0, (RecyclerView)bindings[3], (EditText)bindings[2], bindings[1] != null ? IncludeTitleBinding.bind((View)bindings[1]) : null);
        // All bits start dirty. invalidateAll below narrows the value to 1 and requests the first
        // rebind.
        this.dirtyFlags = -1L;
        this.rootLayout = (ConstraintLayout)bindings[0];
        this.rootLayout.setTag((Object)null);
        // setRootTag stores this binding on root after the mapping marker on the root layout is
        // cleared.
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
     * Any variable id is reported as set, though the value is discarded.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * There are no expressions to evaluate, so clearing the flag is the whole pass.
     */
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0L;
        }
    }

    static {
        // A null IncludedLayouts means the toolbar is found by id like any other view.
        ViewDataBinding.IncludedLayouts layouts = null;
        SparseIntArray ids = new SparseIntArray();
        ids.put(R.id.toolbar, 1);
        ids.put(R.id.search_bar, 2);
        ids.put(R.id.language_recycler, 3);
        includedLayouts = layouts;
        viewIdMap = ids;
    }
}
