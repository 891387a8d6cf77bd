/*
 * Exposes the manual Wi-Fi entry screen's views (an ImageView, a Button, two EditTexts and a
 * TextView) as public final fields, with static factories to obtain an instance. inflate builds
 * the views from activity_manual_add_wifi, and bind wraps a tree already inflated from it. Each
 * overload without a component forwards DataBindingUtil.getDefaultComponent() to the deprecated
 * overload that takes one.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_manual_add_wifi}; ActivityManualAddWifiBindingImpl maps its views.
 */
public abstract class ActivityManualAddWifiBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final Button joinButton;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final EditText wifiNameEditText;

  /**
   * Parameters are alphabetical by name; passwordEditText and wifiNameEditText share a type, so
   * swapping them compiles but binds the wrong fields.
   */
  protected ActivityManualAddWifiBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView backButton, Button joinButton, EditText passwordEditText, TextView titleText, EditText wifiNameEditText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.joinButton = joinButton;
    this.passwordEditText = passwordEditText;
    this.titleText = titleText;
    this.wifiNameEditText = wifiNameEditText;
  }

  @NonNull
  public static ActivityManualAddWifiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true adds the new view to root; false keeps it detached and uses root only for
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityManualAddWifiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityManualAddWifiBinding>inflateInternal(inflater, R.layout.activity_manual_add_wifi, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityManualAddWifiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityManualAddWifiBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent nothing is attached, and the layout parameters declared on the XML root
    // are dropped.
    return ViewDataBinding.<ActivityManualAddWifiBinding>inflateInternal(inflater, R.layout.activity_manual_add_wifi, null, false, component);
  }

  public static ActivityManualAddWifiBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityManualAddWifiBinding bind(@NonNull View view, @Nullable Object component) {
    // Valid only for the root of an activity_manual_add_wifi inflation; the library picks the
    // binding from the view's layout tag.
    return (ActivityManualAddWifiBinding)bind(component, view, R.layout.activity_manual_add_wifi);
  }
}
