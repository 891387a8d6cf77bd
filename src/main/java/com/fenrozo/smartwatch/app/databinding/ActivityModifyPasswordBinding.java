/*
 * Declares the password-change screen's views and the static inflate and bind entry points. The
 * views are three EditTexts for the old password, the new password and the repeated new password,
 * a tips TextView, an OK button and the title binding. The overloads without a component forward
 * the default component to the deprecated ones, which inflate activity_modify_password through
 * inflateInternal. The protected constructor stores each view once, so the fields are fixed for
 * the binding's life.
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
 * Data binding for {@code R.layout.activity_modify_password}; ActivityModifyPasswordBindingImpl maps its views.
 */
public abstract class ActivityModifyPasswordBinding extends ViewDataBinding {
  @NonNull
  public final Button btnOk;

  @NonNull
  public final EditText edtNewPsd;

  @NonNull
  public final EditText edtNewPsdAgain;

  /**
   * The view names alone do not show which field's text is checked against which; that logic lives
   * with whoever reads these fields.
   */
  @NonNull
  public final EditText edtOldPsd;

  @NonNull
  public final TextView modifyPasswordTips;

  /**
   * A nested binding for the included title layout, null if the subclass did not find its view.
   */
  @NonNull
  public final IncludeTitleBinding toolbar;

  /**
   * Parameters come in field-name order (btnOk, edtNewPsd, edtNewPsdAgain, edtOldPsd,
   * modifyPasswordTips, toolbar), not in slot order.
   */
  protected ActivityModifyPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnOk, EditText edtNewPsd, EditText edtNewPsdAgain, EditText edtOldPsd, TextView modifyPasswordTips, IncludeTitleBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnOk = btnOk;
    this.edtNewPsd = edtNewPsd;
    this.edtNewPsdAgain = edtNewPsdAgain;
    this.edtOldPsd = edtOldPsd;
    this.modifyPasswordTips = modifyPasswordTips;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityModifyPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Falls back to the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityModifyPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityModifyPasswordBinding>inflateInternal(inflater, R.layout.activity_modify_password, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityModifyPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityModifyPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityModifyPasswordBinding>inflateInternal(inflater, R.layout.activity_modify_password, null, false, component);
  }

  public static ActivityModifyPasswordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityModifyPasswordBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of an inflated activity_modify_password layout.
    return (ActivityModifyPasswordBinding)bind(component, view, R.layout.activity_modify_password);
  }
}
