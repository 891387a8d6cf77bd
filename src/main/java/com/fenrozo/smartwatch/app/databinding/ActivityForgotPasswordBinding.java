/*
 * Exposes the forgot-password screen's send button, email field, a text view and the included
 * title bar as public final fields, plus static factories for instances. inflate builds the views
 * from activity_forgot_password, and bind wraps a view tree already built from it. Overloads
 * without a component pass DataBindingUtil.getDefaultComponent() to the deprecated versions that
 * take one, so the inflater and layout id reach inflateInternal or ViewDataBinding.bind in one
 * place.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_forgot_password}; ActivityForgotPasswordBindingImpl maps its views.
 */
public abstract class ActivityForgotPasswordBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSendPassword;

  @NonNull
  public final EditText etEmailForgot;

  @NonNull
  public final TextView mTvAlreadySendPsd;

  @NonNull
  public final IncludeTitleBinding toolbar;

  /**
   * Fields are set once here and never reassigned; _localFieldCount goes straight to
   * ViewDataBinding as the number of observed fields.
   */
  protected ActivityForgotPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnSendPassword, EditText etEmailForgot, TextView mTvAlreadySendPsd, IncludeTitleBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSendPassword = btnSendPassword;
    this.etEmailForgot = etEmailForgot;
    this.mTvAlreadySendPsd = mTvAlreadySendPsd;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityForgotPasswordBinding>inflateInternal(inflater, R.layout.activity_forgot_password, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent and false, so the returned root is detached and its XML layout
    // parameters are not applied against any parent.
    return ViewDataBinding.<ActivityForgotPasswordBinding>inflateInternal(inflater, R.layout.activity_forgot_password, null, false, component);
  }

  public static ActivityForgotPasswordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityForgotPasswordBinding bind(@NonNull View view, @Nullable Object component) {
    // The library chooses the binding class from the view's layout tag, so the cast holds only for
    // the root of activity_forgot_password.
    return (ActivityForgotPasswordBinding)bind(component, view, R.layout.activity_forgot_password);
  }
}
