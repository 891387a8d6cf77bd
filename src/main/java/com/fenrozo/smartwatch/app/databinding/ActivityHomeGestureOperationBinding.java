/*
 * Declares the typed holder for the gesture operation layout: a tab strip, the included title bar
 * and a ViewPager2, exposed as final fields that the protected constructor sets once. Every
 * inflate overload ends in inflateInternal with R.layout.activity_home_gesture_operation. Both
 * bind overloads end in the library's bind for the same layout id, and its result is cast to this
 * type.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.fenrozo.smartwatch.app.R;

public abstract class ActivityHomeGestureOperationBinding extends ViewDataBinding {
  @NonNull
  public final TabLayout tabLayout;

  /**
   * Holds the binding object of the included title layout rather than a raw view; its own fields
   * reach the title bar's children.
   */
  @NonNull
  public final IncludeTitleBinding toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks, and it is handed to
   * ViewDataBinding unchanged.
   */
  protected ActivityHomeGestureOperationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TabLayout tabLayout, IncludeTitleBinding toolbar,
      ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @NonNull
  public static ActivityHomeGestureOperationBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and creates the tree without a parent, so the caller must attach
    // getRoot() itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityHomeGestureOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout parameters; the new tree is added to
    // root only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHomeGestureOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityHomeGestureOperationBinding>inflateInternal(inflater, R.layout.activity_home_gesture_operation, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityHomeGestureOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityHomeGestureOperationBinding>inflateInternal(inflater, R.layout.activity_home_gesture_operation, null, false, component);
  }

  public static ActivityHomeGestureOperationBinding bind(@NonNull View view) {
    // Binds a tree already inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomeGestureOperationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Resolves the view against this layout id and casts the binding the library returns.
    return (ActivityHomeGestureOperationBinding)bind(component, view, R.layout.activity_home_gesture_operation);
  }
}
