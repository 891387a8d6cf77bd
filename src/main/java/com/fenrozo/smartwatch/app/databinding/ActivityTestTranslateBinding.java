/*
 * Holds typed references to the test-translate layout: five buttons (btnRecord, btnStop, btnPlay,
 * btnTransfer, btnPlay2) and two TextViews. The component-free overloads fetch DataBindingUtil's
 * default component and forward to the deprecated overloads. Those inflate or bind
 * R.layout.activity_test_translate through ViewDataBinding and cast the result.
 * ActivityTestTranslateBindingImpl supplies the views in this constructor's parameter order, which
 * differs from their slot order in the view tree.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public abstract class ActivityTestTranslateBinding extends ViewDataBinding {
  @NonNull
  public final Button btnPlay;

  @NonNull
  public final Button btnPlay2;

  @NonNull
  public final Button btnRecord;

  @NonNull
  public final Button btnStop;

  @NonNull
  public final Button btnTransfer;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTimer;

  /**
   * Protected, so only subclasses build it. After the ViewDataBinding setup, each view is stored
   * once in its final field.
   */
  protected ActivityTestTranslateBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnPlay, Button btnPlay2, Button btnRecord, Button btnStop,
      Button btnTransfer, TextView tvStatus, TextView tvTimer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPlay = btnPlay;
    this.btnPlay2 = btnPlay2;
    this.btnRecord = btnRecord;
    this.btnStop = btnStop;
    this.btnTransfer = btnTransfer;
    this.tvStatus = tvStatus;
    this.tvTimer = tvTimer;
  }

  /**
   * Binds an already inflated tree of this layout with the default component.
   */
  public static ActivityTestTranslateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityTestTranslateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTestTranslateBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds against activity_test_translate and casts the generic result to this type.
    return (ActivityTestTranslateBinding)bind(component, view, R.layout.activity_test_translate);
  }

  @Deprecated
  @NonNull
  public static ActivityTestTranslateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates under the optional root. attachToRoot controls whether the new tree is added to
    // that root.
    return (ActivityTestTranslateBinding)inflateInternal(inflater, R.layout.activity_test_translate, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTestTranslateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTestTranslateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates the layout detached, with no parent, using the given component.
    return (ActivityTestTranslateBinding)inflateInternal(inflater, R.layout.activity_test_translate, null, false, component);
  }
}
