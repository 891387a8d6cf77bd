/*
 * Binds the glasses settings screen's views to typed fields without any data expressions. A static
 * table gives each view id a slot index, mapBindings fills a 46-slot array from the inflated tree,
 * and the private constructor casts each slot and hands it to the superclass constructor. Slot 0
 * is the root ConstraintLayout, kept here, and slot 1 is the title bar, wrapped as an
 * IncludeTitleBinding. Binding work is a single dirty bit in mDirtyFlags, guarded by synchronizing
 * on the instance: the constructor calls invalidateAll to set it and request a rebind, and
 * executeBindings clears it.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrozo.smartwatch.app.R;

public class ActivityHomeGlassesSettingsBindingImpl extends ActivityHomeGlassesSettingsBinding  {

    /**
     * Null means no include table is used; the title bar at slot 1 is found by its id like any
     * other view and wrapped in the constructor.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry maps a view id to its index in the bindings array; indices run from 1 to 45
        // with 0 left for the root, which is why the array below has 46 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.glasses_setting_card_voice_assistant_timbre, 2);
        sViewsWithIds.put(R.id.voice_assistant_timbre_select, 3);
        sViewsWithIds.put(R.id.glasses_setting_card_wifi, 4);
        sViewsWithIds.put(R.id.glasses_setting_wifi_title, 5);
        sViewsWithIds.put(R.id.glasses_setting_wifi_status, 6);
        sViewsWithIds.put(R.id.iv_wifi_arrow, 7);
        sViewsWithIds.put(R.id.tv_wifi_tip, 8);
        sViewsWithIds.put(R.id.glasses_setting_card_voice_link, 9);
        sViewsWithIds.put(R.id.tv_voice_link_title, 10);
        sViewsWithIds.put(R.id.glasses_setting_switch_voice_link_priority, 11);
        sViewsWithIds.put(R.id.tv_wifi_priority_tip, 12);
        sViewsWithIds.put(R.id.glasses_setting_card_sleep_mode, 13);
        sViewsWithIds.put(R.id.tv_sleep_mode, 14);
        sViewsWithIds.put(R.id.glasses_setting_switch_sleep_mode, 15);
        sViewsWithIds.put(R.id.tv_sleep_mode_tip, 16);
        sViewsWithIds.put(R.id.glasses_setting_card_photo_noise_reduction, 17);
        sViewsWithIds.put(R.id.tv_photo_noise_reduction, 18);
        sViewsWithIds.put(R.id.glasses_setting_switch_photo_noise_reduction, 19);
        sViewsWithIds.put(R.id.glasses_setting_card_anti_shake, 20);
        sViewsWithIds.put(R.id.tv_anti_shake, 21);
        sViewsWithIds.put(R.id.glasses_setting_switch_anti_shake, 22);
        sViewsWithIds.put(R.id.barrier_after_sleep_voice_section, 23);
        sViewsWithIds.put(R.id.glasses_setting_card_sync_contacts, 24);
        sViewsWithIds.put(R.id.tv_sync_contacts, 25);
        sViewsWithIds.put(R.id.glasses_setting_tv_sync_contacts_settings, 26);
        sViewsWithIds.put(R.id.iv_sync_contacts_arrow, 27);
        sViewsWithIds.put(R.id.tv_sync_contacts_tip, 28);
        sViewsWithIds.put(R.id.card_voice_assistant_language, 29);
        sViewsWithIds.put(R.id.voice_assistant_language_select, 30);
        sViewsWithIds.put(R.id.glasses_setting_card_factory_reset, 31);
        sViewsWithIds.put(R.id.glasses_setting_factory_reset, 32);
        sViewsWithIds.put(R.id.glasses_setting_iv_factory_reset_arrow, 33);
        sViewsWithIds.put(R.id.glasses_setting_card_clear_data, 34);
        sViewsWithIds.put(R.id.glasses_setting_clear_data, 35);
        sViewsWithIds.put(R.id.glasses_setting_clear_data_arrow, 36);
        sViewsWithIds.put(R.id.tv_clear_data_tip, 37);
        sViewsWithIds.put(R.id.glasses_setting_card_product_info, 38);
        sViewsWithIds.put(R.id.glasses_setting_product_info, 39);
        sViewsWithIds.put(R.id.glasses_setting_product_info_arrow, 40);
        sViewsWithIds.put(R.id.glasses_setting_card_system_update, 41);
        sViewsWithIds.put(R.id.glasses_setting_system_update, 42);
        sViewsWithIds.put(R.id.glasses_setting_system_update_dot, 43);
        sViewsWithIds.put(R.id.glasses_setting_system_update_arrow, 44);
        sViewsWithIds.put(R.id.btn_unbind, 45);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityHomeGlassesSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings places each view at the index its id maps to in sViewsWithIds; the size 46
        // must stay one above the largest index, 45, or that slot would not fit.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }
    private ActivityHomeGlassesSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor's parameter order, not slot order: for
        // example the barrier at slot 23 comes first and the unbind button at slot 45 second. The
        // 0 says no observable fields are tracked, and the title slot becomes null when no view
        // was found there.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[23]
            , (androidx.appcompat.widget.AppCompatButton) bindings[45]
            , (androidx.cardview.widget.CardView) bindings[29]
            , (androidx.cardview.widget.CardView) bindings[20]
            , (androidx.cardview.widget.CardView) bindings[34]
            , (androidx.cardview.widget.CardView) bindings[31]
            , (androidx.cardview.widget.CardView) bindings[17]
            , (androidx.cardview.widget.CardView) bindings[38]
            , (androidx.cardview.widget.CardView) bindings[13]
            , (androidx.cardview.widget.CardView) bindings[24]
            , (androidx.cardview.widget.CardView) bindings[41]
            , (androidx.cardview.widget.CardView) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[9]
            , (androidx.cardview.widget.CardView) bindings[4]
            , (android.widget.TextView) bindings[35]
            , (android.widget.ImageView) bindings[36]
            , (android.widget.TextView) bindings[32]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.TextView) bindings[39]
            , (android.widget.ImageView) bindings[40]
            , (androidx.appcompat.widget.SwitchCompat) bindings[22]
            , (androidx.appcompat.widget.SwitchCompat) bindings[19]
            , (androidx.appcompat.widget.SwitchCompat) bindings[15]
            , (androidx.appcompat.widget.SwitchCompat) bindings[11]
            , (android.widget.TextView) bindings[42]
            , (android.widget.ImageView) bindings[44]
            , (android.view.View) bindings[43]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[7]
            , bindings[1] != null ? IncludeTitleBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[3]
            );
        // The root is slot 0 because mapBindings stores the root view at index 0.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags root with this binding, so the binding can later be looked up from the view.
        setRootTag(root);
        // Leaves the binding pending, so the first rebind runs executeBindings once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 exists because the layout has no variables, so plain assignment is
                // enough.
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings instead of running it now, so hasPendingBindings stays true
        // until then.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones start value that is
            // present before the constructor reaches invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so every variableId gets true and nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields there is nothing to observe, so this returns false and no rebind
        // is requested.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expressions exist, so executing only clears the flag, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
