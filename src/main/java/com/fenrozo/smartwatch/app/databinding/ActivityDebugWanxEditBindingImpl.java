/*
 * Builds the concrete binding for activity_debug_wanx_edit. The constructor maps the inflated tree
 * once into an array indexed by slot, with the root ScrollView at 0 and the eighteen id'd views at
 * 1 to 18. It casts each slot and passes them to the parent constructor in that class's
 * alphabetical parameter order. No variables or observed fields exist, so the remaining methods
 * only raise and clear a pending flag.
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

public class ActivityDebugWanxEditBindingImpl extends ActivityDebugWanxEditBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to a slot from 1 to 18. Slot 0 stays free for the root ScrollView.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.tv_api_status, 1);
    sViewsWithIds.put(R.id.btn_refresh_token, 2);
    sViewsWithIds.put(R.id.btn_pick_image, 3);
    sViewsWithIds.put(R.id.rg_function_mode, 4);
    sViewsWithIds.put(R.id.rb_mode_qwen_image_3, 5);
    sViewsWithIds.put(R.id.rb_mode_super_resolution, 6);
    sViewsWithIds.put(R.id.rb_mode_description_edit, 7);
    sViewsWithIds.put(R.id.cb_enable_preprocess, 8);
    sViewsWithIds.put(R.id.tv_prompt_title, 9);
    sViewsWithIds.put(R.id.et_prompt, 10);
    sViewsWithIds.put(R.id.tv_strength, 11);
    sViewsWithIds.put(R.id.sb_strength, 12);
    sViewsWithIds.put(R.id.progress, 13);
    sViewsWithIds.put(R.id.tv_status, 14);
    sViewsWithIds.put(R.id.btn_run, 15);
    sViewsWithIds.put(R.id.btn_share, 16);
    sViewsWithIds.put(R.id.iv_original, 17);
    sViewsWithIds.put(R.id.iv_result, 18);
  }

  /**
   * Any nonzero value marks a pending pass. The field starts at -1, becomes 0x1 after
   * invalidateAll in the constructor, and becomes 0 after executeBindings.
   */
  private long mDirtyFlags = -1L;

  // views
  @NonNull
  private final ScrollView mboundView0;

  public ActivityDebugWanxEditBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Requests 19 slots, because the highest slot in sViewsWithIds is 18 (iv_result) and slot 0
    // holds the root.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
  }

  private ActivityDebugWanxEditBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots are reordered to fit the parent's parameters. R.id.rb_mode_qwen_image_3 is slot 5 and
    // becomes rbModeQwenImage3, the eleventh view argument, while the three radio buttons come
    // from slots 7, 5 and 6.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[3]
        , (android.widget.Button) bindings[2]
        , (android.widget.Button) bindings[15]
        , (android.widget.Button) bindings[16]
        , (android.widget.CheckBox) bindings[8]
        , (android.widget.EditText) bindings[10]
        , (android.widget.ImageView) bindings[17]
        , (android.widget.ImageView) bindings[18]
        , (android.widget.ProgressBar) bindings[13]
        , (android.widget.RadioButton) bindings[7]
        , (android.widget.RadioButton) bindings[5]
        , (android.widget.RadioButton) bindings[6]
        , (android.widget.RadioGroup) bindings[4]
        , (android.widget.SeekBar) bindings[12]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[11]
        );
    this.mboundView0 = (android.widget.ScrollView) bindings[0];
    // Clears the root ScrollView's plain tag after mapping. setRootTag then stores this binding on
    // root for later lookup.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and requests a rebind, so one pass runs after construction.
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
