/*
 * Declares the binding for the voice timbre screen: a RecyclerView and the included title bar,
 * both set once by the concrete subclass. Static factories either inflate the layout or attach to
 * an existing view. The bind factories end in ViewDataBinding.bind and the inflate factories in
 * ViewDataBinding.inflateInternal, all with this screen's layout resource.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrozo.smartwatch.app.R;

public abstract class ActivityHomeVoiceAssistantTimbreBinding extends ViewDataBinding {

  @NonNull public final RecyclerView recyclerView;

  @NonNull public final IncludeTitleBinding toolbar;

  /**
   * _localFieldCount comes in as 0 from the subclass, because this layout tracks no observables.
   */
  protected ActivityHomeVoiceAssistantTimbreBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView, IncludeTitleBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  /**
   * Uses the global default component, which may be null; the cast assumes the view was built from
   * this layout.
   */
  @NonNull
  public static ActivityHomeVoiceAssistantTimbreBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomeVoiceAssistantTimbreBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityHomeVoiceAssistantTimbreBinding) bind(component, view, R.layout.activity_home_voice_assistant_timbre);
  }

  /**
   * With attachToRoot true the tree is added to root; otherwise a non-null root only shapes the
   * top view's layout params.
   */
  @NonNull
  public static ActivityHomeVoiceAssistantTimbreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityHomeVoiceAssistantTimbreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityHomeVoiceAssistantTimbreBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_home_voice_assistant_timbre, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent by passing a null root and false through the deprecated two-argument
   * form.
   */
  @NonNull
  public static ActivityHomeVoiceAssistantTimbreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityHomeVoiceAssistantTimbreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ActivityHomeVoiceAssistantTimbreBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_home_voice_assistant_timbre, null, false, component);
  }
}
