/*
 * Exposes the views of the activity_debug_server layout as public final fields and provides the
 * static inflate and bind entry points for it. Each public no-component method supplies
 * DataBindingUtil.getDefaultComponent() and delegates to the deprecated overload. That overload
 * either inflates R.layout.activity_debug_server through inflateInternal or binds an existing view
 * with that layout id. A subclass locates the views and passes them to the protected constructor,
 * which stores five buttons, three text inputs, one LinearLayout container and three text views.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_debug_server}; ActivityDebugServerBindingImpl maps its views.
 */
public abstract class ActivityDebugServerBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAiAccessConfig;

  @NonNull
  public final Button btnAiAccessConfigDecrypt;

  @NonNull
  public final Button btnCheckOtaUpgrade;

  @NonNull
  public final Button btnCheckOtaUpgrade2;

  @NonNull
  public final Button btnClearResults;

  @NonNull
  public final EditText etAppName;

  @NonNull
  public final EditText etCurrentVersion;

  @NonNull
  public final EditText etUserLang;

  /**
   * Typed as LinearLayout rather than a widget, so code can reach this container and its children
   * as a group.
   */
  @NonNull
  public final LinearLayout layoutAiAccessConfig;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvRequestStatus;

  @NonNull
  public final TextView tvResponseData;

  /**
   * The order of the view parameters must match the casts the subclass passes. Two Buttons or two
   * EditTexts swapped in either place compile but bind the wrong view to a field.
   */
  protected ActivityDebugServerBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnAiAccessConfig, Button btnAiAccessConfigDecrypt, Button btnCheckOtaUpgrade, Button btnCheckOtaUpgrade2, Button btnClearResults, EditText etAppName, EditText etCurrentVersion, EditText etUserLang, LinearLayout layoutAiAccessConfig, TextView tvErrorMessage, TextView tvRequestStatus, TextView tvResponseData) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAiAccessConfig = btnAiAccessConfig;
    this.btnAiAccessConfigDecrypt = btnAiAccessConfigDecrypt;
    this.btnCheckOtaUpgrade = btnCheckOtaUpgrade;
    this.btnCheckOtaUpgrade2 = btnCheckOtaUpgrade2;
    this.btnClearResults = btnClearResults;
    this.etAppName = etAppName;
    this.etCurrentVersion = etCurrentVersion;
    this.etUserLang = etUserLang;
    this.layoutAiAccessConfig = layoutAiAccessConfig;
    this.tvErrorMessage = tvErrorMessage;
    this.tvRequestStatus = tvRequestStatus;
    this.tvResponseData = tvResponseData;
  }

  /**
   * When attachToRoot is true the new root is added to root; when false root, which may be null,
   * only provides layout parameters.
   */
  @NonNull
  public static ActivityDebugServerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugServerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal does the inflation of this layout and returns the binding with the type
    // given explicitly.
    return ViewDataBinding.<ActivityDebugServerBinding>inflateInternal(inflater, R.layout.activity_debug_server, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDebugServerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the caller to place getRoot().
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugServerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugServerBinding>inflateInternal(inflater, R.layout.activity_debug_server, null, false, component);
  }

  /**
   * Creates a binding for views already inflated from activity_debug_server instead of inflating
   * again.
   */
  public static ActivityDebugServerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDebugServerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the general type returned by ViewDataBinding.bind, which selects the
    // binding from the layout id passed here.
    return (ActivityDebugServerBinding)bind(component, view, R.layout.activity_debug_server);
  }
}
