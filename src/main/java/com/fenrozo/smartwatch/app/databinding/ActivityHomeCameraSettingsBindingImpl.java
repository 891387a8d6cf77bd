/*
 * Concrete binding for the camera settings layout. A static table gives each view id a slot
 * number, and the constructor walks the view tree once into a 23-slot array. It then passes the
 * slots to the parent in the parent's parameter order. The layout declares no variables and
 * watches no observable fields, so the rebind cycle only sets and clears a dirty flag and never
 * writes to a view.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public class ActivityHomeCameraSettingsBindingImpl extends ActivityHomeCameraSettingsBinding  {

    /**
     * There is no includes table: the toolbar include is found by its id like any other view, then
     * wrapped with IncludeTitleBinding.bind.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots run from 1 to 22, leaving slot 0 for the root. For example,
        // R.id.camera_setting_arrow maps to 9, and bindings[9] becomes cameraSettingArrow.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.card_photo_style, 2);
        sViewsWithIds.put(R.id.ll_photo_style, 3);
        sViewsWithIds.put(R.id.tv_photo_style, 4);
        sViewsWithIds.put(R.id.photo_style_arrow, 5);
        sViewsWithIds.put(R.id.card_video_duration, 6);
        sViewsWithIds.put(R.id.tv_video_duration, 7);
        sViewsWithIds.put(R.id.tv_video_duration_status, 8);
        sViewsWithIds.put(R.id.camera_setting_arrow, 9);
        sViewsWithIds.put(R.id.ll_recording_parameters, 10);
        sViewsWithIds.put(R.id.ll_resolution, 11);
        sViewsWithIds.put(R.id.tv_resolution, 12);
        sViewsWithIds.put(R.id.tv_resolution_status, 13);
        sViewsWithIds.put(R.id.resolution_arrow, 14);
        sViewsWithIds.put(R.id.ll_quality, 15);
        sViewsWithIds.put(R.id.tv_quality, 16);
        sViewsWithIds.put(R.id.tv_quality_status, 17);
        sViewsWithIds.put(R.id.quality_arrow, 18);
        sViewsWithIds.put(R.id.card_auto_save, 19);
        sViewsWithIds.put(R.id.tv_auto_save, 20);
        sViewsWithIds.put(R.id.camera_setting_switch_auto_save, 21);
        sViewsWithIds.put(R.id.tv_description, 22);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityHomeCameraSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 is the array size, one more than the highest slot (22). Adding a view with an id
        // needs a new slot and a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ActivityHomeCameraSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order, not slot order. Each cast must match
        // the view's real class, or construction throws ClassCastException. If slot 1 is empty,
        // the toolbar field is null.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[9]
            , (androidx.appcompat.widget.SwitchCompat) bindings[21]
            , (androidx.cardview.widget.CardView) bindings[19]
            , (androidx.cardview.widget.CardView) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[14]
            , bindings[1] != null ? IncludeTitleBinding.bind((android.view.View) bindings[1]) : null
            , (TextView) bindings[20]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[4]
            , (TextView) bindings[16]
            , (TextView) bindings[17]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            );
        // Slot 0 is the layout root. Its own tag is cleared and the binding is tied to the root
        // view instead, so a later bind on this view can find this instance.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first rebind pass runs once after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-ones starting value with a single bit, then schedules
                // executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Flags are read under the same lock they are written under, so the answer is
            // consistent across threads.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is stored, and every id is reported as set.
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
            // With nothing to bind, a pass only resets the flags, after which hasPendingBindings
            // returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
