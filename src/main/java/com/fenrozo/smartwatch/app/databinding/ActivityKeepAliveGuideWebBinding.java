/*
 * Exposes the WebView of the activity_keep_alive_guide_web layout, and its included title bar as a
 * nested IncludeTitleBinding rather than a plain view. Static inflate and bind methods pass that
 * layout id, with an optional DataBindingComponent, to ViewDataBinding. The concrete subclass
 * resolves both objects and hands them to the protected constructor.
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

public abstract class ActivityKeepAliveGuideWebBinding extends ViewDataBinding {
  /**
   * A binding for the included title layout, so that layout's own views are reached through this
   * object's fields.
   */
  @NonNull
  public final IncludeTitleBinding toolbar;

  @NonNull
  public final WebView webview;

  /**
   * Stores both references exactly as the subclass passes them; neither is checked against null
   * here.
   */
  protected ActivityKeepAliveGuideWebBinding(Object _bindingComponent, View _root,
      int _localFieldCount, IncludeTitleBinding toolbar, WebView webview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.webview = webview;
  }

  @NonNull
  public static ActivityKeepAliveGuideWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static ActivityKeepAliveGuideWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityKeepAliveGuideWebBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The three-argument inflate ends here, with the layout id fixed to
   * activity_keep_alive_guide_web.
   */
  @Deprecated
  @NonNull
  public static ActivityKeepAliveGuideWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityKeepAliveGuideWebBinding>inflateInternal(inflater, R.layout.activity_keep_alive_guide_web, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityKeepAliveGuideWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityKeepAliveGuideWebBinding>inflateInternal(inflater, R.layout.activity_keep_alive_guide_web, null, false, component);
  }

  @Deprecated
  public static ActivityKeepAliveGuideWebBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityKeepAliveGuideWebBinding)bind(component, view, R.layout.activity_keep_alive_guide_web);
  }
}
