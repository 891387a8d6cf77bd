/*
 * Holds the id-bearing views of the activity_debug_dashscope_vision layout as public final fields:
 * five buttons, a prompt EditText, a ProgressBar and three TextViews. The static inflate and bind
 * factories pass the layout id to ViewDataBinding, which builds the concrete binding and routes
 * the views into the protected constructor. Overloads without a component supply DataBindingUtil's
 * default component and delegate to the deprecated forms.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_debug_dashscope_vision}; ActivityDebugDashscopeVisionBindingImpl maps its views.
 */
public abstract class ActivityDebugDashscopeVisionBinding extends ViewDataBinding {
  @NonNull
  public final Button btnPickImage;

  @NonNull
  public final Button btnRefreshToken;

  @NonNull
  public final Button btnSavePrompt;

  @NonNull
  public final Button btnSpeakResult;

  @NonNull
  public final Button btnStartVision;

  @NonNull
  public final EditText etPrompt;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvApiStatus;

  @NonNull
  public final TextView tvImageStatus;

  @NonNull
  public final TextView tvResult;

  /**
   * Ten views arrive in alphabetical field order, and five adjacent parameters share the Button
   * type. A swapped argument would still compile, so the subclass must keep to this exact
   * sequence.
   */
  protected ActivityDebugDashscopeVisionBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnPickImage, Button btnRefreshToken, Button btnSavePrompt, Button btnSpeakResult, Button btnStartVision, EditText etPrompt, ProgressBar progress, TextView tvApiStatus, TextView tvImageStatus, TextView tvResult) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPickImage = btnPickImage;
    this.btnRefreshToken = btnRefreshToken;
    this.btnSavePrompt = btnSavePrompt;
    this.btnSpeakResult = btnSpeakResult;
    this.btnStartVision = btnStartVision;
    this.etPrompt = etPrompt;
    this.progress = progress;
    this.tvApiStatus = tvApiStatus;
    this.tvImageStatus = tvImageStatus;
    this.tvResult = tvResult;
  }

  @NonNull
  public static ActivityDebugDashscopeVisionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot decides whether the inflated tree joins root or only takes layout parameters
    // from it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugDashscopeVisionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugDashscopeVisionBinding>inflateInternal(inflater, R.layout.activity_debug_dashscope_vision, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDebugDashscopeVisionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugDashscopeVisionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Detached inflation: with no root, the returned view carries no parent layout parameters
    // until it is added somewhere.
    return ViewDataBinding.<ActivityDebugDashscopeVisionBinding>inflateInternal(inflater, R.layout.activity_debug_dashscope_vision, null, false, component);
  }

  public static ActivityDebugDashscopeVisionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDebugDashscopeVisionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from activity_debug_dashscope_vision, since the
    // layout id selects the binding class.
    return (ActivityDebugDashscopeVisionBinding)bind(component, view, R.layout.activity_debug_dashscope_vision);
  }
}
