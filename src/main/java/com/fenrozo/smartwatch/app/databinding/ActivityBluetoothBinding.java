/*
 * Gives typed entry points for the Bluetooth activity layout, which exposes no views or variables
 * through this type. Every overload resolves to ViewDataBinding.inflateInternal or bind with
 * R.layout.activity_bluetooth. Each uses DataBindingUtil's default component unless one is passed,
 * and casts the result to this type.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_bluetooth}; ActivityBluetoothBindingImpl maps its views.
 */
public abstract class ActivityBluetoothBinding extends ViewDataBinding {

  /**
   * Only passes the component, root view and observed-field count on to ViewDataBinding.
   */
  protected ActivityBluetoothBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);

  }

  /**
   * Inflates using root for layout parameters and adds the view to root only when attachToRoot is
   * true.
   */
  @NonNull
  public static ActivityBluetoothBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBluetoothBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityBluetoothBinding>inflateInternal(inflater, R.layout.activity_bluetooth, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and leaves the returned root detached for the caller to attach.
   */
  @NonNull
  public static ActivityBluetoothBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBluetoothBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityBluetoothBinding>inflateInternal(inflater, R.layout.activity_bluetooth, null, false, component);
  }

  /**
   * Wraps a root view already inflated from this layout, using the default component.
   */
  public static ActivityBluetoothBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBluetoothBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityBluetoothBinding)bind(component, view, R.layout.activity_bluetooth);
  }
}
