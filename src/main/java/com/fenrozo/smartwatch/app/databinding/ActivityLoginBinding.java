/*
 * Exposes the login screen's views as public final fields: the email and password fields, the
 * login button, the agreement checkbox, six text views and five image views. The static inflate
 * methods build these views from activity_login, and bind wraps a tree already built from it.
 * Every overload without a component argument hands DataBindingUtil.getDefaultComponent() to the
 * deprecated overload that takes one, so layout lookup happens in inflateInternal or
 * ViewDataBinding.bind.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_login}; ActivityLoginBindingImpl maps its views.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final Button btnLogin;

  @NonNull
  public final CheckBox ckAgreeAgreement;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final TextView forgetPassword;

  @NonNull
  public final ImageView ivFacebookLogin;

  @NonNull
  public final ImageView ivGoogleLogin;

  @NonNull
  public final ImageView ivQqLogin;

  @NonNull
  public final ImageView ivSinaLogin;

  @NonNull
  public final ImageView ivWechatLogin;

  @NonNull
  public final TextView loginTitle;

  @NonNull
  public final TextView privacyAgreement;

  @NonNull
  public final TextView register;

  @NonNull
  public final TextView skipLogin;

  @NonNull
  public final TextView userAgreement;

  /**
   * Parameters are in alphabetical order by field name, not layout order, so a subclass must pass
   * each view to the parameter with the same name. The two EditTexts, five ImageViews and six
   * TextViews share types, so a swap would still compile.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnLogin, CheckBox ckAgreeAgreement, EditText etEmail, EditText etPassword, TextView forgetPassword, ImageView ivFacebookLogin, ImageView ivGoogleLogin, ImageView ivQqLogin, ImageView ivSinaLogin, ImageView ivWechatLogin, TextView loginTitle, TextView privacyAgreement, TextView register, TextView skipLogin, TextView userAgreement) {
    super(_bindingComponent, _root, _localFieldCount);
    // Each field is final, so these references stay fixed for the life of the binding.
    this.btnLogin = btnLogin;
    this.ckAgreeAgreement = ckAgreeAgreement;
    this.etEmail = etEmail;
    this.etPassword = etPassword;
    this.forgetPassword = forgetPassword;
    this.ivFacebookLogin = ivFacebookLogin;
    this.ivGoogleLogin = ivGoogleLogin;
    this.ivQqLogin = ivQqLogin;
    this.ivSinaLogin = ivSinaLogin;
    this.ivWechatLogin = ivWechatLogin;
    this.loginTitle = loginTitle;
    this.privacyAgreement = privacyAgreement;
    this.register = register;
    this.skipLogin = skipLogin;
    this.userAgreement = userAgreement;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true adds the inflated view to root; false only uses root for layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Detached inflation with no parent, so the XML layout parameters on the root are not applied.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
  }

  public static ActivityLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The library selects the binding from the view's layout tag, so the view must be the root of
    // an activity_login inflation.
    return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
  }
}
