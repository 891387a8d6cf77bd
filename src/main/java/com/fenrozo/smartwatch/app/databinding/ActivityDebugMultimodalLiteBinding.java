/*
 * Exposes the multimodal lite debug screen's three buttons, one SeekBar and six TextViews as final
 * public fields, filled once by the constructor that the concrete binding calls. Every static
 * inflate and bind method ends in a ViewDataBinding call with
 * R.layout.activity_debug_multimodal_lite. The library uses that layout id to choose and build the
 * concrete binding. The deprecated overloads only add a component argument that is passed through.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_debug_multimodal_lite}; ActivityDebugMultimodalLiteBindingImpl maps its views.
 */
public abstract class ActivityDebugMultimodalLiteBinding extends ViewDataBinding {
  @NonNull
  public final Button btnRefreshToken;

  @NonNull
  public final Button btnResetTtsGain;

  @NonNull
  public final Button btnToggleSession;

  /**
   * The only SeekBar field. The subclass casts slot 7 to SeekBar, so the view in the layout must
   * be of that type.
   */
  @NonNull
  public final SeekBar seekbarTtsGain;

  @NonNull
  public final TextView tvApiStatus;

  @NonNull
  public final TextView tvConfigStatus;

  @NonNull
  public final TextView tvFinalLog;

  @NonNull
  public final TextView tvPartial;

  @NonNull
  public final TextView tvRespondingHint;

  @NonNull
  public final TextView tvTtsGainValue;

  /**
   * Parameters follow the alphabetical field order, which mixes types: Button, then SeekBar, then
   * TextView. A subclass passes views by position, so swapping two TextViews would still compile.
   */
  protected ActivityDebugMultimodalLiteBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnRefreshToken, Button btnResetTtsGain, Button btnToggleSession, SeekBar seekbarTtsGain, TextView tvApiStatus, TextView tvConfigStatus, TextView tvFinalLog, TextView tvPartial, TextView tvRespondingHint, TextView tvTtsGainValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRefreshToken = btnRefreshToken;
    this.btnResetTtsGain = btnResetTtsGain;
    this.btnToggleSession = btnToggleSession;
    this.seekbarTtsGain = seekbarTtsGain;
    this.tvApiStatus = tvApiStatus;
    this.tvConfigStatus = tvConfigStatus;
    this.tvFinalLog = tvFinalLog;
    this.tvPartial = tvPartial;
    this.tvRespondingHint = tvRespondingHint;
    this.tvTtsGainValue = tvTtsGainValue;
  }

  /**
   * Uses the default component. With attachToRoot true, the new tree is added to root; with false,
   * root only lends its layout parameters.
   */
  @NonNull
  public static ActivityDebugMultimodalLiteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugMultimodalLiteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugMultimodalLiteBinding>inflateInternal(inflater, R.layout.activity_debug_multimodal_lite, root, attachToRoot, component);
  }

  /**
   * Inflates detached, with no parent, so the caller attaches getRoot() itself, for example as a
   * whole screen.
   */
  @NonNull
  public static ActivityDebugMultimodalLiteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugMultimodalLiteBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugMultimodalLiteBinding>inflateInternal(inflater, R.layout.activity_debug_multimodal_lite, null, false, component);
  }

  /**
   * Wraps an already inflated tree instead of inflating; the cast assumes the view comes from this
   * layout.
   */
  public static ActivityDebugMultimodalLiteBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDebugMultimodalLiteBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityDebugMultimodalLiteBinding)bind(component, view, R.layout.activity_debug_multimodal_lite);
  }
}
