/*
 * Declares the privacy-agreement screen's views, a title binding and a WebView, together with the
 * static inflate and bind entry points. The overloads without a component forward the default
 * component to the deprecated ones, which inflate activity_user_privacy_agreement through
 * inflateInternal. bind wraps a view inflated elsewhere. The protected constructor stores both
 * views once.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_user_privacy_agreement}; ActivityUserPrivacyAgreementBindingImpl maps its views.
 */
public abstract class ActivityUserPrivacyAgreementBinding extends ViewDataBinding {
  /**
   * A nested binding for the included title layout; it may be null if the subclass found no view
   * for it.
   */
  @NonNull
  public final IncludeTitleBinding toolbar;

  /**
   * This class only exposes the WebView; nothing here loads content into it.
   */
  @NonNull
  public final WebView webView;

  /**
   * Parameter order matches the subclass's slot order here: toolbar, then webView.
   */
  protected ActivityUserPrivacyAgreementBinding(Object _bindingComponent, View _root, int _localFieldCount, IncludeTitleBinding toolbar, WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @NonNull
  public static ActivityUserPrivacyAgreementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Falls back to the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityUserPrivacyAgreementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityUserPrivacyAgreementBinding>inflateInternal(inflater, R.layout.activity_user_privacy_agreement, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityUserPrivacyAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityUserPrivacyAgreementBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityUserPrivacyAgreementBinding>inflateInternal(inflater, R.layout.activity_user_privacy_agreement, null, false, component);
  }

  public static ActivityUserPrivacyAgreementBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityUserPrivacyAgreementBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of an inflated activity_user_privacy_agreement layout.
    return (ActivityUserPrivacyAgreementBinding)bind(component, view, R.layout.activity_user_privacy_agreement);
  }
}
