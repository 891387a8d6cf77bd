/*
 * Gives typed access to the DashScope recognition debug screen's views: two buttons, a radio
 * button and three text views, held as final fields. The static inflate overloads create the
 * R.layout.activity_debug_dashscope_asr layout, and the bind overloads wrap an existing root. Each
 * falls back to DataBindingUtil's default component when none is given and returns the result cast
 * to this type.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_debug_dashscope_asr}; ActivityDebugDashscopeAsrBindingImpl maps its views.
 */
public abstract class ActivityDebugDashscopeAsrBinding extends ViewDataBinding {
  @NonNull
  public final Button btnRefreshToken;

  @NonNull
  public final Button btnToggleRecognize;

  @NonNull
  public final RadioButton rbDebugOpus;

  @NonNull
  public final TextView tvApiStatus;

  @NonNull
  public final TextView tvFinalLog;

  @NonNull
  public final TextView tvPartial;

  /**
   * The superclass records the component, root and observed-field count before the six views are
   * stored.
   */
  protected ActivityDebugDashscopeAsrBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnRefreshToken, Button btnToggleRecognize, RadioButton rbDebugOpus, TextView tvApiStatus, TextView tvFinalLog, TextView tvPartial) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRefreshToken = btnRefreshToken;
    this.btnToggleRecognize = btnToggleRecognize;
    this.rbDebugOpus = rbDebugOpus;
    this.tvApiStatus = tvApiStatus;
    this.tvFinalLog = tvFinalLog;
    this.tvPartial = tvPartial;
  }

  /**
   * root lends layout parameters, and the view is added to it only if attachToRoot is true.
   */
  @NonNull
  public static ActivityDebugDashscopeAsrBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugDashscopeAsrBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugDashscopeAsrBinding>inflateInternal(inflater, R.layout.activity_debug_dashscope_asr, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent; the caller attaches the returned root.
   */
  @NonNull
  public static ActivityDebugDashscopeAsrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugDashscopeAsrBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugDashscopeAsrBinding>inflateInternal(inflater, R.layout.activity_debug_dashscope_asr, null, false, component);
  }

  /**
   * For a root view already inflated from this layout, using the default component.
   */
  public static ActivityDebugDashscopeAsrBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast assumes the binding found for view belongs to this layout.
   */
  @Deprecated
  public static ActivityDebugDashscopeAsrBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityDebugDashscopeAsrBinding)bind(component, view, R.layout.activity_debug_dashscope_asr);
  }
}
