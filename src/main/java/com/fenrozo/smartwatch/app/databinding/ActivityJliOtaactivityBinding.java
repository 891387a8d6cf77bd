/*
 * Exposes the progress bar and the upgrade text view of the activity_jli_otaactivity layout as
 * final fields. Static inflate and bind methods pass that layout id, with an optional
 * DataBindingComponent, to ViewDataBinding. The concrete subclass resolves the two views and hands
 * them to the protected constructor. No binding variables are declared.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public abstract class ActivityJliOtaactivityBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvUpgrade;

  /**
   * progressBar comes before tvUpgrade here, even though the subclass finds them in slots 3 and 2.
   * The subclass must keep passing them in this parameter order.
   */
  protected ActivityJliOtaactivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressBar, TextView tvUpgrade) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.tvUpgrade = tvUpgrade;
  }

  @NonNull
  public static ActivityJliOtaactivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static ActivityJliOtaactivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds a view already inflated from this layout, using the default component.
   */
  public static ActivityJliOtaactivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The three-argument inflate ends here, with the layout id fixed to activity_jli_otaactivity.
   */
  @Deprecated
  @NonNull
  public static ActivityJliOtaactivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityJliOtaactivityBinding>inflateInternal(inflater, R.layout.activity_jli_otaactivity, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityJliOtaactivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityJliOtaactivityBinding>inflateInternal(inflater, R.layout.activity_jli_otaactivity, null, false, component);
  }

  /**
   * Delegates to ViewDataBinding.bind with this layout id and casts the result to this type.
   */
  @Deprecated
  public static ActivityJliOtaactivityBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityJliOtaactivityBinding)bind(component, view, R.layout.activity_jli_otaactivity);
  }
}
