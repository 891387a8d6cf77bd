/*
 * Abstract data-binding type for the common time picker dialog layout. It exposes no child views,
 * so an instance holds only what ViewDataBinding keeps for the root. Each static inflate or bind
 * overload reaches ViewDataBinding with DataBindingUtil's default component unless a component is
 * passed, and returns the binding for R.layout.fragment_dialog_common_time_picker.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.fragment_dialog_common_time_picker}; FragmentDialogCommonTimePickerBindingImpl maps its views.
 */
public abstract class FragmentDialogCommonTimePickerBinding extends ViewDataBinding {

  /**
   * Nothing to assign beyond the superclass state, since the layout maps no child views.
   */
  protected FragmentDialogCommonTimePickerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);

  }

  @NonNull
  public static FragmentDialogCommonTimePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Fills in the default component and defers to the deprecated overload, which does the
    // inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDialogCommonTimePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDialogCommonTimePickerBinding>inflateInternal(inflater, R.layout.fragment_dialog_common_time_picker, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDialogCommonTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDialogCommonTimePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the root is neither attached nor given layout parameters from one.
    return ViewDataBinding.<FragmentDialogCommonTimePickerBinding>inflateInternal(inflater, R.layout.fragment_dialog_common_time_picker, null, false, component);
  }

  public static FragmentDialogCommonTimePickerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDialogCommonTimePickerBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from fragment_dialog_common_time_picker for the cast to succeed.
    return (FragmentDialogCommonTimePickerBinding)bind(component, view, R.layout.fragment_dialog_common_time_picker);
  }
}
