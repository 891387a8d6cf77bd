/*
 * Wraps the views of the activity_device_guide layout, a button, a MorphingIndicatorView, a logo
 * ImageView and a ViewPager2, and provides the static factories for the layout. The public inflate
 * and bind methods supply DataBindingUtil.getDefaultComponent() and call the deprecated overloads.
 * Those overloads inflate R.layout.activity_device_guide through inflateInternal or bind an
 * existing view with that layout id. The protected constructor stores each view a subclass found
 * in a public final field.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.view.MorphingIndicatorView;

/**
 * Data binding for {@code R.layout.activity_device_guide}; ActivityDeviceGuideBindingImpl maps its views.
 */
public abstract class ActivityDeviceGuideBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAddDevice;

  /**
   * A view class from the app's own view package rather than a framework widget, so the layout
   * must declare it under this exact type for the subclass cast to succeed.
   */
  @NonNull
  public final MorphingIndicatorView indicatorView;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * The four view arguments are positional and of different types, so a reordering in the subclass
   * fails at the cast rather than silently.
   */
  protected ActivityDeviceGuideBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnAddDevice, MorphingIndicatorView indicatorView, ImageView ivLogo, ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddDevice = btnAddDevice;
    this.indicatorView = indicatorView;
    this.ivLogo = ivLogo;
    this.viewPager = viewPager;
  }

  /**
   * When attachToRoot is true the new root joins root; when false root only supplies layout
   * parameters.
   */
  @NonNull
  public static ActivityDeviceGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeviceGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout and returns the binding typed by the explicit type
    // argument.
    return ViewDataBinding.<ActivityDeviceGuideBinding>inflateInternal(inflater, R.layout.activity_device_guide, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDeviceGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attachment; the caller places getRoot().
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeviceGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityDeviceGuideBinding>inflateInternal(inflater, R.layout.activity_device_guide, null, false, component);
  }

  /**
   * Binds a view tree already inflated from activity_device_guide rather than creating one.
   */
  public static ActivityDeviceGuideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDeviceGuideBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the general type that ViewDataBinding.bind returns for this layout id.
    return (ActivityDeviceGuideBinding)bind(component, view, R.layout.activity_device_guide);
  }
}
