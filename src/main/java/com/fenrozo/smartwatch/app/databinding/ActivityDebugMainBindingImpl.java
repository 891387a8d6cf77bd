/*
 * Turns an inflated debug home layout into its binding. It gives 29 view ids fixed slots, lets
 * mapBindings fill a 30-slot array from the view tree, and passes the slots to the abstract
 * superclass in its alphabetical field order. The root is a ScrollView kept in slot 0. With no
 * variables or expressions, the only runtime state is the dirty flag, which invalidateAll sets,
 * hasPendingBindings reads and executeBindings clears.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityDebugMainBindingImpl extends ActivityDebugMainBinding {

    /**
     * Null: the layout includes no other layouts, so mapBindings resolves no nested bindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slot numbers follow the order each id is put here, from cardAdvancedMode at 1 to
     * btnClearAppCache at 29. They need not match the superclass parameter order, which the
     * constructor bridges by index. Slot 0 is left for the root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.cardAdvancedMode, 1);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvDebugModeTitle, 2);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvDebugModeDesc, 3);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnToggleAdvancedMode, 4);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.layoutAdvancedFeatures, 5);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnAiGuideGithubHome, 6);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDebugSettings, 7);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnLogDebug, 8);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnAiGlassesDebug, 9);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnSuperResolutionDebug, 10);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnWatchDebug, 11);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnBatteryDebug, 12);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnBluetoothDebug, 13);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnBluetoothScan, 14);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnNetworkDebug, 15);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnWifiDebug, 16);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnFtpDebug, 17);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnFileTransferDebug, 18);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnServerDebug, 19);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnProductImageDebug, 20);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDashScopeAsrDebug, 21);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDashScopeVoiceChatDebug, 22);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDashScopeVisionDebug, 23);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDashScopeTranslateDebug, 24);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDashScopeWanxEditDebug, 25);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnMultimodalLiteDebug, 26);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDatabaseDebug, 27);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnSystemDebug, 28);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnClearAppCache, 29);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public ActivityDebugMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 30 is the array size, covering slots 0 to 29. Adding a view at slot 30 without raising
        // this number would leave the array too short for it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private ActivityDebugMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast picks the slot of the matching field. For example, the first parameter,
        // btnAiGlassesDebug, takes slot 9 because that id was put at 9, and cardAdvancedMode takes
        // slot 1 as a MaterialCardView. A wrong type fails with ClassCastException when the
        // binding is built. A wrong slot between two buttons only wires the wrong view. The 0
        // means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[12]
            , (android.widget.Button) bindings[13]
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[29]
            , (android.widget.Button) bindings[21]
            , (android.widget.Button) bindings[24]
            , (android.widget.Button) bindings[23]
            , (android.widget.Button) bindings[22]
            , (android.widget.Button) bindings[25]
            , (android.widget.Button) bindings[27]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[18]
            , (android.widget.Button) bindings[17]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[26]
            , (android.widget.Button) bindings[15]
            , (android.widget.Button) bindings[20]
            , (android.widget.Button) bindings[19]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[28]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[11]
            , (android.widget.Button) bindings[16]
            , (com.google.android.material.card.MaterialCardView) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // The root here is a ScrollView, unlike the LinearLayout roots of the FTP and log screens,
        // and the cast fails if the layout's root type changes. Clearing its tag and calling
        // setRootTag records this binding on the root.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so one rebind is scheduled after construction.
        invalidateAll();
    }

    /**
     * Replaces the field's initial all-ones value with 0x1 and calls requestRebind, which
     * schedules executeBindings instead of running it at once.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reports true from construction or invalidateAll until executeBindings has cleared the flag.
     * The lock makes the read see the latest write.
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

    /**
     * Returns true without storing anything, because the layout declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * No observable fields are registered (the count passed to super is 0), so there is never a
     * field change to handle.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * There is nothing to write into the views; clearing the flag under the lock is the whole
     * rebind.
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
