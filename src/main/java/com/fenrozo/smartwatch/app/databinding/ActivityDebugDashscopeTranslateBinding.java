/*
 * Exposes the id-bearing views of the activity_debug_dashscope_translate layout as public final
 * fields, and offers static factories that either inflate that layout or attach to a view already
 * inflated from it. Each factory hands the layout id to ViewDataBinding, which creates the
 * concrete binding and feeds the views through the protected constructor. Fields such as btnTest
 * or tvResult are therefore usable as soon as inflate or bind returns. The overloads without a
 * component argument fill in DataBindingUtil's default component and delegate to the deprecated
 * ones.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_debug_dashscope_translate}; ActivityDebugDashscopeTranslateBindingImpl maps its views.
 */
public abstract class ActivityDebugDashscopeTranslateBinding extends ViewDataBinding {
  @NonNull
  public final Button btnRefreshToken;

  @NonNull
  public final Button btnTest;

  @NonNull
  public final EditText etSource;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Spinner spModel;

  @NonNull
  public final Spinner spTargetLang;

  @NonNull
  public final TextView tvApiStatus;

  @NonNull
  public final TextView tvResult;

  /**
   * Parameters follow the fields' alphabetical order, not the layout order, and a subclass must
   * pass its views in exactly this sequence. _localFieldCount goes to ViewDataBinding unchanged.
   */
  protected ActivityDebugDashscopeTranslateBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnRefreshToken, Button btnTest, EditText etSource, ProgressBar progress, Spinner spModel, Spinner spTargetLang, TextView tvApiStatus, TextView tvResult) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRefreshToken = btnRefreshToken;
    this.btnTest = btnTest;
    this.etSource = etSource;
    this.progress = progress;
    this.spModel = spModel;
    this.spTargetLang = spTargetLang;
    this.tvApiStatus = tvApiStatus;
    this.tvResult = tvResult;
  }

  @NonNull
  public static ActivityDebugDashscopeTranslateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root. With false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugDashscopeTranslateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugDashscopeTranslateBinding>inflateInternal(inflater, R.layout.activity_debug_dashscope_translate, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDebugDashscopeTranslateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugDashscopeTranslateBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null root and false mean the tree is inflated detached and gets no layout parameters from
    // a parent.
    return ViewDataBinding.<ActivityDebugDashscopeTranslateBinding>inflateInternal(inflater, R.layout.activity_debug_dashscope_translate, null, false, component);
  }

  public static ActivityDebugDashscopeTranslateBinding bind(@NonNull View view) {
    // The view must come from this layout, since the layout id is what selects the binding class
    // for the cast below.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDebugDashscopeTranslateBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityDebugDashscopeTranslateBinding)bind(component, view, R.layout.activity_debug_dashscope_translate);
  }
}
