/*
 * Exposes the eighteen views of the activity_debug_wanx_edit layout as typed final fields: four
 * buttons, a check box, a prompt editor, two image views, a progress bar, three radio buttons with
 * their radio group, a seek bar and four labels. The static factories either inflate the layout or
 * wrap an existing view from it. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads that take one, and those call
 * ViewDataBinding.bind or inflateInternal. Since the class is abstract, each instance is a
 * subclass, such as ActivityDebugWanxEditBindingImpl, that finds each view and passes it to the
 * protected constructor.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public abstract class ActivityDebugWanxEditBinding extends ViewDataBinding {
  @NonNull
  public final Button btnPickImage;

  @NonNull
  public final Button btnRefreshToken;

  @NonNull
  public final Button btnRun;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final CheckBox cbEnablePreprocess;

  @NonNull
  public final EditText etPrompt;

  @NonNull
  public final ImageView ivOriginal;

  @NonNull
  public final ImageView ivResult;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RadioButton rbModeDescriptionEdit;

  @NonNull
  public final RadioButton rbModeQwenImage3;

  @NonNull
  public final RadioButton rbModeSuperResolution;

  /**
   * This group is a separate field from the three RadioButton fields, so code can query the group
   * as a whole or reach each button directly.
   */
  @NonNull
  public final RadioGroup rgFunctionMode;

  @NonNull
  public final SeekBar sbStrength;

  @NonNull
  public final TextView tvApiStatus;

  @NonNull
  public final TextView tvPromptTitle;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvStrength;

  /**
   * Takes the views in the fields' alphabetical order. The three RadioButton and four TextView
   * parameters sit next to each other, so passing them in another order still compiles but leaves,
   * for example, rbModeQwenImage3 holding a different button. _localFieldCount is handed unchanged
   * to the superclass.
   */
  protected ActivityDebugWanxEditBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnPickImage, Button btnRefreshToken, Button btnRun,
      Button btnShare, CheckBox cbEnablePreprocess, EditText etPrompt, ImageView ivOriginal,
      ImageView ivResult, ProgressBar progress, RadioButton rbModeDescriptionEdit,
      RadioButton rbModeQwenImage3, RadioButton rbModeSuperResolution, RadioGroup rgFunctionMode,
      SeekBar sbStrength, TextView tvApiStatus, TextView tvPromptTitle, TextView tvStatus,
      TextView tvStrength) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPickImage = btnPickImage;
    this.btnRefreshToken = btnRefreshToken;
    this.btnRun = btnRun;
    this.btnShare = btnShare;
    this.cbEnablePreprocess = cbEnablePreprocess;
    this.etPrompt = etPrompt;
    this.ivOriginal = ivOriginal;
    this.ivResult = ivResult;
    this.progress = progress;
    this.rbModeDescriptionEdit = rbModeDescriptionEdit;
    this.rbModeQwenImage3 = rbModeQwenImage3;
    this.rbModeSuperResolution = rbModeSuperResolution;
    this.rgFunctionMode = rgFunctionMode;
    this.sbStrength = sbStrength;
    this.tvApiStatus = tvApiStatus;
    this.tvPromptTitle = tvPromptTitle;
    this.tvStatus = tvStatus;
    this.tvStrength = tvStrength;
  }

  /**
   * Wraps a view that was inflated from activity_debug_wanx_edit, using the default component.
   */
  public static ActivityDebugWanxEditBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true, the inflated tree is added under root. With false, root only supplies
   * layout parameters and the caller adds the view later.
   */
  @NonNull
  public static ActivityDebugWanxEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDebugWanxEditBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Passes R.layout.activity_debug_wanx_edit, so the library builds the binding for this layout,
    // and casts the result to this type.
    return (ActivityDebugWanxEditBinding)bind(component, view, R.layout.activity_debug_wanx_edit);
  }

  @Deprecated
  @NonNull
  public static ActivityDebugWanxEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout and creates its binding together, so all eighteen fields are set by the
    // time this returns.
    return ViewDataBinding.<ActivityDebugWanxEditBinding>inflateInternal(inflater, R.layout.activity_debug_wanx_edit, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDebugWanxEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the caller places the root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDebugWanxEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Behaves like the four-argument overload with root null and attachToRoot false.
    return ViewDataBinding.<ActivityDebugWanxEditBinding>inflateInternal(inflater, R.layout.activity_debug_wanx_edit, null, false, component);
  }
}
