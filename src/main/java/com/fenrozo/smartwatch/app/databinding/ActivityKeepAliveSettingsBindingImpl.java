/*
 * Concrete binding for the keep-alive settings layout. On construction it walks the inflated tree
 * once, collects the root and seven id-tagged views into an eight-slot array, and hands them to
 * the parent constructor. The layout has no variables or observed fields, so the cycle of
 * invalidateAll, requestRebind and executeBindings only sets and clears a single dirty bit.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * 后台保活设置页布局绑定实现类
 * 布局：activity_keep_alive_settings
 */
public class ActivityKeepAliveSettingsBindingImpl extends ActivityKeepAliveSettingsBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    private static final SparseIntArray viewIdToIndex;

    /**
     * Bit set of pending rebinds, read and written under the instance lock after construction; the
     * constructor's invalidateAll call replaces the initial all-ones value with 0x1.
     */
    private long dirtyFlags = -1L;

    @NonNull
    private final LinearLayout rootLayout;

    static {
        includedLayouts = null;
        // Index 0 is kept for the root view, so ids map to slots 1 through 7.
        viewIdToIndex = new SparseIntArray();
        viewIdToIndex.put(R.id.toolbar, 1);
        viewIdToIndex.put(R.id.tv_battery_title, 2);
        viewIdToIndex.put(R.id.switch_battery_optimization, 3);
        viewIdToIndex.put(R.id.tv_battery_hint, 4);
        viewIdToIndex.put(R.id.layout_keep_alive_guide, 5);
        viewIdToIndex.put(R.id.tv_guide_title, 6);
        viewIdToIndex.put(R.id.iv_guide_arrow, 7);
    }

    public ActivityKeepAliveSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 8 entries, the root plus the seven ids above; an id not
        // found in the inflated tree leaves its slot null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, includedLayouts,
                viewIdToIndex));
    }
    private ActivityKeepAliveSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 holds the root of the included title layout, so it is wrapped with
        // IncludeTitleBinding.bind instead of cast; every other slot is cast to the view type the
        // parent field declares.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[7]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
                , (androidx.appcompat.widget.SwitchCompat) bindings[3]
                , (bindings[1] != null) ? com.fenrozo.smartwatch.app.databinding.IncludeTitleBinding.bind((android.view.View) bindings[1]) : null
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[6]
                );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so later lookups on that view return it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                dirtyFlags = 0x1L;
        }
        // Schedules executeBindings for a later pass rather than running it now.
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
            this.dirtyFlags = 0;
        }
    }
}
