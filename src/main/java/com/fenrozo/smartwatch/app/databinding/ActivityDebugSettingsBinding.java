/*
 * Holds the views of the activity_debug_settings layout and the static factories that create a
 * binding for it. The public inflate and bind methods add DataBindingUtil.getDefaultComponent()
 * and call the deprecated overloads. Those overloads inflate R.layout.activity_debug_settings with
 * inflateInternal or bind an existing view to it. The protected constructor receives three
 * buttons, a progress bar, a RecyclerView, a Toolbar and two text views from a subclass and stores
 * each in a public final field.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_debug_settings}; ActivityDebugSettingsBindingImpl maps its views.
 */
public abstract class ActivityDebugSettingsBinding extends ViewDataBinding {
  @NonNull
  public final Button btnLanguageToggle;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final Button btnResetAll;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Typed as the androidx RecyclerView, so adapters and layout managers are set on this field
   * directly.
   */
  @NonNull
  public final RecyclerView recyclerViewDebugFeatures;

  /**
   * The androidx appcompat Toolbar, which an AppCompatActivity can pass to setSupportActionBar.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvEnabledCount;

  @NonNull
  public final TextView tvTotalCount;

  /**
   * View arguments are taken by position, so they must keep the same order as the subclass casts;
   * btnRefresh and btnResetAll share a type and could be swapped unnoticed.
   */
  protected ActivityDebugSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnLanguageToggle, Button btnRefresh, Button btnResetAll, ProgressBar progressBar, RecyclerView recyclerViewDebugFeatures, Toolbar toolbar, TextView tvEnabledCount, TextView tvTotalCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLanguageToggle = btnLanguageToggle;
    this.btnRefresh = btnRefresh;
    this.btnResetAll = btnResetAll;
    this.progressBar = progressBar;
    this.recyclerViewDebugFeatures = recyclerViewDebugFeatures;
    this.toolbar = toolbar;
    this.tvEnabledCount = tvEnabledCount;
    this.tvTotalCount = tvTotalCount;
  }

  /**
   * attachToRoot true adds the inflated root to root; false uses root only for layout parameters.
   */
  @NonNull
  public static ActivityDebugSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout and returns it typed by the explicit type argument.
    return ViewDataBinding.<ActivityDebugSettingsBinding>inflateInternal(inflater, R.layout.activity_debug_settings, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDebugSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates unattached with no parent; the caller attaches getRoot().
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugSettingsBinding>inflateInternal(inflater, R.layout.activity_debug_settings, null, false, component);
  }

  /**
   * Binds to a view tree already inflated from this layout.
   */
  public static ActivityDebugSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDebugSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind picks the binding from the layout id, and the cast narrows its return
    // type.
    return (ActivityDebugSettingsBinding)bind(component, view, R.layout.activity_debug_settings);
  }
}
