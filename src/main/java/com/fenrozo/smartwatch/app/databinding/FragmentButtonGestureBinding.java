/*
 * Abstract data-binding type for the button gesture layout. It exposes the device image, the
 * long-press row with its label, and the complex gesture label and reset text, which a subclass
 * supplies through the protected constructor. Each static inflate or bind overload ends in
 * ViewDataBinding with DataBindingUtil's default component unless one is passed, returning the
 * binding for R.layout.fragment_button_gesture.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.fragment_button_gesture}; FragmentButtonGestureBindingImpl maps its views.
 */
public abstract class FragmentButtonGestureBinding extends ViewDataBinding {
  @NonNull
  public final TextView complexGestureLabel;

  @NonNull
  public final TextView complexGestureReset;

  @NonNull
  public final ImageView deviceImage;

  @NonNull
  public final LinearLayout longPress3s;

  @NonNull
  public final TextView longPress3sText;

  /**
   * Arguments follow this parameter order, not the order of the views in the layout, so a subclass
   * has to map its slots onto these positions.
   */
  protected FragmentButtonGestureBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView complexGestureLabel, TextView complexGestureReset, ImageView deviceImage, LinearLayout longPress3s, TextView longPress3sText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.complexGestureLabel = complexGestureLabel;
    this.complexGestureReset = complexGestureReset;
    this.deviceImage = deviceImage;
    this.longPress3s = longPress3s;
    this.longPress3sText = longPress3sText;
  }

  @NonNull
  public static FragmentButtonGestureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the default component to the four-argument overload, which holds the inflateInternal
    // call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentButtonGestureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentButtonGestureBinding>inflateInternal(inflater, R.layout.fragment_button_gesture, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentButtonGestureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentButtonGestureBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent and no attaching, the inflated root is returned detached.
    return ViewDataBinding.<FragmentButtonGestureBinding>inflateInternal(inflater, R.layout.fragment_button_gesture, null, false, component);
  }

  public static FragmentButtonGestureBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentButtonGestureBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts whatever binding bind returns for this layout id, so the view must come from
    // fragment_button_gesture.
    return (FragmentButtonGestureBinding)bind(component, view, R.layout.fragment_button_gesture);
  }
}
