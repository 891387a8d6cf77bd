/*
 * Declares the binding for the camera quality setting screen: two cards, two check images and the
 * included title bar as a nested IncludeTitleBinding. The inflate overloads inflate the layout
 * resource, and bind wraps an existing view. The concrete subclass assigns the five fields through
 * the protected constructor.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.camera_setting_quality}; CameraSettingQualityBindingImpl maps its views.
 */
public abstract class CameraSettingQualityBinding extends ViewDataBinding {
  @NonNull
  public final CardView cdQuality1;

  @NonNull
  public final CardView cdQuality2;

  @NonNull
  public final ImageView qualityCheck;

  @NonNull
  public final ImageView qualityCheck2;

  @NonNull
  public final IncludeTitleBinding toolbar;

  /**
   * Arguments run cdQuality1, cdQuality2, qualityCheck, qualityCheck2, toolbar. The two cards and
   * the two images each share a type, so swapping a pair compiles but wires the wrong view.
   */
  protected CameraSettingQualityBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView cdQuality1, CardView cdQuality2, ImageView qualityCheck, ImageView qualityCheck2, IncludeTitleBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cdQuality1 = cdQuality1;
    this.cdQuality2 = cdQuality2;
    this.qualityCheck = qualityCheck;
    this.qualityCheck2 = qualityCheck2;
    this.toolbar = toolbar;
  }

  /**
   * Default-component form; with attachToRoot true and a non-null root, the inflated tree is added
   * to root.
   */
  @NonNull
  public static CameraSettingQualityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraSettingQualityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CameraSettingQualityBinding>inflateInternal(inflater, R.layout.camera_setting_quality, root, attachToRoot, component);
  }

  /**
   * Inflates detached with no parent, leaving the caller to place the returned root.
   */
  @NonNull
  public static CameraSettingQualityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraSettingQualityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CameraSettingQualityBinding>inflateInternal(inflater, R.layout.camera_setting_quality, null, false, component);
  }

  public static CameraSettingQualityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast is needed because the library bind returns the base ViewDataBinding.
   */
  @Deprecated
  public static CameraSettingQualityBinding bind(@NonNull View view, @Nullable Object component) {
    return (CameraSettingQualityBinding)bind(component, view, R.layout.camera_setting_quality);
  }
}
