/*
 * Builds the concrete binding for activity_debug_super_resolution. The constructor walks the
 * inflated tree once, collects the root ScrollView and the seventeen views that have ids into an
 * array by slot, and hands them to the parent constructor in its parameter order. No variables or
 * observable fields are bound. The dirty-flag methods therefore only track whether a pass is
 * pending: invalidateAll sets a flag and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports it.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public class ActivityDebugSuperResolutionBindingImpl extends ActivityDebugSuperResolutionBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the bindings array. Slot 0 is kept for the root view, so the
   * ids take slots 1 to 17.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.tv_selected_resolution, 1);
    sViewsWithIds.put(R.id.np_resolution, 2);
    sViewsWithIds.put(R.id.btn_pick_image, 3);
    sViewsWithIds.put(R.id.btn_run_sr, 4);
    sViewsWithIds.put(R.id.btn_share_image, 5);
    sViewsWithIds.put(R.id.tv_metrics, 6);
    sViewsWithIds.put(R.id.iv_original, 7);
    sViewsWithIds.put(R.id.btn_reset_params, 8);
    sViewsWithIds.put(R.id.tv_sharpen_title, 9);
    sViewsWithIds.put(R.id.sb_sharpen, 10);
    sViewsWithIds.put(R.id.tv_contrast_title, 11);
    sViewsWithIds.put(R.id.sb_contrast, 12);
    sViewsWithIds.put(R.id.tv_saturation_title, 13);
    sViewsWithIds.put(R.id.sb_saturation, 14);
    sViewsWithIds.put(R.id.tv_brightness_title, 15);
    sViewsWithIds.put(R.id.sb_brightness, 16);
    sViewsWithIds.put(R.id.iv_upscaled, 17);
  }

  /**
   * A nonzero value means a binding pass is pending. The field starts at -1, the constructor's
   * invalidateAll sets it to 0x1, and executeBindings sets it back to 0.
   */
  private long mDirtyFlags = -1L;

  // views
  @NonNull
  private final ScrollView mboundView0;

  public ActivityDebugSuperResolutionBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Asks mapBindings for 18 slots: one for the root plus one for each of the seventeen ids. The
    // count must stay above the highest slot used, which is 17 for iv_upscaled.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }

  private ActivityDebugSuperResolutionBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Passes 0 observed fields and picks slots to match the parent's parameter order. For example,
    // R.id.np_resolution is mapped to slot 2, so bindings[2] becomes npResolution.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[3]
        , (android.widget.Button) bindings[8]
        , (android.widget.Button) bindings[4]
        , (android.widget.Button) bindings[5]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.ImageView) bindings[17]
        , (android.widget.NumberPicker) bindings[2]
        , (android.widget.SeekBar) bindings[16]
        , (android.widget.SeekBar) bindings[12]
        , (android.widget.SeekBar) bindings[14]
        , (android.widget.SeekBar) bindings[10]
        , (android.widget.TextView) bindings[15]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[9]
        );
    this.mboundView0 = (android.widget.ScrollView) bindings[0];
    // Clears the plain tag on the root ScrollView after mapping. setRootTag then records this
    // binding on root, so the binding can later be found from the view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and schedules a pass, so executeBindings runs once even though there
    // are no values to set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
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
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
