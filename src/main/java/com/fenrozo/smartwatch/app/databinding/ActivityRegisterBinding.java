/*
 * Holds typed references to the views of the register screen's layout and provides the static
 * entry points that create them. The overloads without a component fetch the default component
 * from DataBindingUtil and forward to the deprecated overloads. Those call the ViewDataBinding
 * helpers with R.layout.activity_register and cast the result back to this type.
 * ActivityRegisterBindingImpl fills the final fields once, through the protected constructor, so
 * callers read the views from the fields instead of looking them up by id.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public abstract class ActivityRegisterBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnRegister;

  @NonNull
  public final EditText etEmailRegister;

  @NonNull
  public final EditText etPasswordRegister;

  @NonNull
  public final CheckBox registerCkAgreeAgreement;

  @NonNull
  public final TextView registerPasswordTips;

  @NonNull
  public final TextView registerPrivacyAgreement;

  @NonNull
  public final TextView registerTitle;

  @NonNull
  public final TextView registerUserAgreement;

  @NonNull
  public final IncludeTitleBinding toolbar;

  /**
   * Only subclasses call this. The root view, component and local field count go to
   * ViewDataBinding, and each view argument is stored in its field as given.
   */
  protected ActivityRegisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnRegister, EditText etEmailRegister, EditText etPasswordRegister,
      CheckBox registerCkAgreeAgreement, TextView registerPasswordTips,
      TextView registerPrivacyAgreement, TextView registerTitle, TextView registerUserAgreement,
      IncludeTitleBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRegister = btnRegister;
    this.etEmailRegister = etEmailRegister;
    this.etPasswordRegister = etPasswordRegister;
    this.registerCkAgreeAgreement = registerCkAgreeAgreement;
    this.registerPasswordTips = registerPasswordTips;
    this.registerPrivacyAgreement = registerPrivacyAgreement;
    this.registerTitle = registerTitle;
    this.registerUserAgreement = registerUserAgreement;
    this.toolbar = toolbar;
  }

  /**
   * Binds a view tree that is already inflated, using the default component, by delegating to the
   * two-argument bind below.
   */
  public static ActivityRegisterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRegisterBinding bind(@NonNull View view, @Nullable Object component) {
    // The inherited helper binds the view as the activity_register layout and returns a general
    // ViewDataBinding, so the cast narrows it to this type.
    return (ActivityRegisterBinding)bind(component, view, R.layout.activity_register);
  }

  @Deprecated
  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated tree is added to root. Either way the binding for
    // the new tree is returned.
    return (ActivityRegisterBinding)inflateInternal(inflater, R.layout.activity_register, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent and false inflates the tree detached, so the caller must attach
    // binding.getRoot() itself, for example with setContentView.
    return (ActivityRegisterBinding)inflateInternal(inflater, R.layout.activity_register, null, false, component);
  }
}
