/*
 * Declares the binding for the camera resolution setting screen, exposing a LinearLayout container
 * and the included title bar as a nested IncludeTitleBinding. The inflate overloads inflate the
 * layout resource, and bind wraps an existing view. A concrete subclass sets both fields through
 * the protected constructor.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.camera_setting_resolution}; CameraSettingResolutionBindingImpl maps its views.
 */
public abstract class CameraSettingResolutionBinding extends ViewDataBinding {
  /**
   * This binding exposes none of the container's children as fields, so anything inside it has to
   * be found or added through the LinearLayout itself.
   */
  @NonNull
  public final LinearLayout resolutionContainer;

  @NonNull
  public final IncludeTitleBinding toolbar;

  /**
   * _localFieldCount is passed to ViewDataBinding as the number of observable fields to track.
   */
  protected CameraSettingResolutionBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout resolutionContainer, IncludeTitleBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.resolutionContainer = resolutionContainer;
    this.toolbar = toolbar;
  }

  @NonNull
  public static CameraSettingResolutionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit component; the three-argument overload forwards here with the default one.
   */
  @NonNull
  @Deprecated
  public static CameraSettingResolutionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CameraSettingResolutionBinding>inflateInternal(inflater, R.layout.camera_setting_resolution, root, attachToRoot, component);
  }

  @NonNull
  public static CameraSettingResolutionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With a null parent, layout_ attributes on the layout's root element are not applied to the
   * returned view.
   */
  @NonNull
  @Deprecated
  public static CameraSettingResolutionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CameraSettingResolutionBinding>inflateInternal(inflater, R.layout.camera_setting_resolution, null, false, component);
  }

  public static CameraSettingResolutionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CameraSettingResolutionBinding bind(@NonNull View view, @Nullable Object component) {
    return (CameraSettingResolutionBinding)bind(component, view, R.layout.camera_setting_resolution);
  }
}
