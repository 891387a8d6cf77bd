/*
 * Concrete binding for the home layout. In one pass over the view tree it finds the 27 identified
 * views plus the root, stores them through the parent constructor, and marks the binding for a
 * first rebind. The layout binds no variables and observes no fields, so the bind cycle only sets
 * and clears one dirty bit.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentHomeDeterminationBindingImpl extends FragmentHomeDeterminationBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Gives each view id a fixed slot from 1 to 27 in the bindings array. Slot 0 is the root,
        // which has no id entry.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.header_section, 1);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.home_device_name, 2);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.iv_glasses, 3);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.status_row, 4);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.ic_wifi, 5);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.ic_bluetooth, 6);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.connection_status, 7);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.battery_layout, 8);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.ic_battery, 9);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.rectangleAnimationView, 10);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.ic_battery_charge, 11);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tv_battery_percent, 12);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btn_new_device, 13);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.features_container, 14);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.card_bt_connection, 15);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.bt_connection_btn, 16);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.card_new_files, 17);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tv_home_new_files_message, 18);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btn_home_new_files_import, 19);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.home_import_progress_row, 20);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.home_import_progress_bar, 21);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tv_home_import_percent, 22);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tv_home_import_detail, 23);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.home_btn_quick_voice_wake, 24);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.home_btn_menu, 25);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.home_btn_settings, 26);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.rv_home_features, 27);
    }

    public FragmentHomeDeterminationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 28 slots: the root at index 0 plus the 27 mapped ids. The count must exceed the largest
        // slot number, or the array would be too short for slot 27.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private FragmentHomeDeterminationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order, so each cast reads the
        // slot assigned in the static table. For example, batteryLayout is the first view argument
        // and comes from slot 8, matching battery_layout's entry. Slot 0, the root, becomes
        // homeScrollView.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.appcompat.widget.AppCompatButton) bindings[16]
            , (androidx.appcompat.widget.AppCompatButton) bindings[19]
            , (android.widget.LinearLayout) bindings[13]
            , (androidx.cardview.widget.CardView) bindings[15]
            , (androidx.cardview.widget.CardView) bindings[17]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[26]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (android.widget.ProgressBar) bindings[21]
            , (android.widget.LinearLayout) bindings[20]
            , (com.fenrozo.smartwatch.app.view.SeekBarOptimizedNestedScrollView) bindings[0]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (com.fenrozo.smartwatch.app.view.RectangleAnimationView) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[27]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[18]
            );
        // homeScrollView is the root view from slot 0. Its tag is cleared, and then setRootTag
        // attaches this binding to root.
        this.homeScrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x1 is the only flag bit this class uses.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock that invalidateAll and executeBindings hold when they write
            // the flag.
            if (mDirtyFlags != 0) {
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
        // No observable fields are registered, since the constructor passes a count of 0, so no
        // field change causes a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole pass: no view takes a value from an expression here.
            // hasPendingBindings then reports false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
