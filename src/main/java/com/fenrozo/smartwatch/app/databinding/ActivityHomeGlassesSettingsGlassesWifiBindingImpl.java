/*
 * Ties the glasses Wi-Fi settings layout's views to the fields of its abstract binding, with no
 * data expressions. The static id table gives slots 2 to 21, mapBindings fills a 22-slot array,
 * and the private constructor casts each slot to its widget type for the superclass. Slot 0, the
 * SwipeRefreshLayout root, goes to networkSwipeRefreshLayout, and slot 1, an inner
 * ConstraintLayout with no id entry, is kept as mboundView0. A single dirty bit works as in the
 * settings binding: invalidateAll sets it and requests a rebind, and executeBindings clears it
 * under the instance lock.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrozo.smartwatch.app.R;

public class ActivityHomeGlassesSettingsGlassesWifiBindingImpl extends ActivityHomeGlassesSettingsGlassesWifiBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Indices start at 2 because slots 0 and 1 hold the root and the inner layout, which have
        // no entries in this table.
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.wifiEnableCard, 3);
        sViewsWithIds.put(R.id.wifiEnableText, 4);
        sViewsWithIds.put(R.id.wifiEnableSwitch, 5);
        sViewsWithIds.put(R.id.manualAddWifiCard, 6);
        sViewsWithIds.put(R.id.manualAddWifiText, 7);
        sViewsWithIds.put(R.id.connectedNetworkLabel, 8);
        sViewsWithIds.put(R.id.connectedNetworkCard, 9);
        sViewsWithIds.put(R.id.connectedNetworkLayout, 10);
        sViewsWithIds.put(R.id.connectedNetworkName, 11);
        sViewsWithIds.put(R.id.connectedSignalIcon, 12);
        sViewsWithIds.put(R.id.connectedInfoButton, 13);
        sViewsWithIds.put(R.id.previouslyConnectedNetworksLabel, 14);
        sViewsWithIds.put(R.id.previouslyConnectedNetworksCard, 15);
        sViewsWithIds.put(R.id.previouslyConnectedNetworksRecyclerView, 16);
        sViewsWithIds.put(R.id.availableNetworksLabel, 17);
        sViewsWithIds.put(R.id.availableNetworksRecycleView, 18);
        sViewsWithIds.put(R.id.scanningStatusLayout, 19);
        sViewsWithIds.put(R.id.scanningProgressBar, 20);
        sViewsWithIds.put(R.id.scanningStatusText, 21);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityHomeGlassesSettingsGlassesWifiBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 is one more than the largest index, 21, so every mapped view has a slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ActivityHomeGlassesSettingsGlassesWifiBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order; for example slot 17 comes first for the
        // available networks label, and slot 0, the root, goes to networkSwipeRefreshLayout.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[17]
            , (androidx.recyclerview.widget.RecyclerView) bindings[18]
            , (android.widget.ImageButton) bindings[13]
            , (androidx.cardview.widget.CardView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (androidx.cardview.widget.CardView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]
            , (androidx.cardview.widget.CardView) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (androidx.recyclerview.widget.RecyclerView) bindings[16]
            , (android.widget.ProgressBar) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (android.widget.TextView) bindings[21]
            , bindings[2] != null ? IncludeTitleBinding.bind((android.view.View) bindings[2]) : null
            , (androidx.cardview.widget.CardView) bindings[3]
            , (androidx.appcompat.widget.SwitchCompat) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        // Here mboundView0 is slot 1, not the root, because the root is already held as
        // networkSwipeRefreshLayout.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView0.setTag(null);
        // Both untagged views have their tags cleared before setRootTag tags the root with this
        // binding.
        this.networkSwipeRefreshLayout.setTag(null);
        setRootTag(root);
        // Marks the binding pending so the first rebind runs executeBindings once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because the layout has no variables.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means a rebind is still due, either from invalidateAll or from the all-ones
            // start value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist, so any variableId is reported as set and nothing is kept.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing to evaluate; clearing the flag is all a rebind does here.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
