/*
 * Holds typed references to the views of the language-selection layout: a RecyclerView list, a
 * search EditText and the toolbar's IncludeTitleBinding. The bind and inflate overloads without a
 * component use DataBindingUtil's default component and forward to the deprecated overloads. Those
 * pass R.layout.activity_select_language to the ViewDataBinding helpers and cast the result.
 * ActivitySelectLanguageBindingImpl supplies the three views through the protected constructor.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrozo.smartwatch.app.R;

public abstract class ActivitySelectLanguageBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView languageRecycler;

  @NonNull
  public final EditText searchBar;

  @NonNull
  public final IncludeTitleBinding toolbar;

  /**
   * The first three arguments go to ViewDataBinding. Each view is then stored once in its final
   * field.
   */
  protected ActivitySelectLanguageBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView languageRecycler, EditText searchBar,
      IncludeTitleBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.languageRecycler = languageRecycler;
    this.searchBar = searchBar;
    this.toolbar = toolbar;
  }

  /**
   * Attaches a binding to an already inflated tree of this layout, using the default component.
   */
  public static ActivitySelectLanguageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySelectLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySelectLanguageBinding bind(@NonNull View view, @Nullable Object component) {
    // The generic bind result is cast because the layout id given here fixes the binding type.
    return (ActivitySelectLanguageBinding)bind(component, view, R.layout.activity_select_language);
  }

  @Deprecated
  @NonNull
  public static ActivitySelectLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root is the optional parent, and attachToRoot controls whether the new tree is added to it.
    return (ActivitySelectLanguageBinding)inflateInternal(inflater, R.layout.activity_select_language, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySelectLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySelectLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller decides where the root view
    // goes.
    return (ActivitySelectLanguageBinding)inflateInternal(inflater, R.layout.activity_select_language, null, false, component);
  }
}
