/*
 * Exposes the views of the fragment_video layout. These are a nested binding for the included
 * bottom bar, a SwipeRefreshLayout, an empty-state TextView and a RecyclerView. Static factories
 * either inflate R.layout.fragment_video or wrap an existing view. The overloads without a
 * component forward to their deprecated twins with the default component, and those twins call
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrozo.smartwatch.app.R;

public abstract class FragmentVideoBinding extends ViewDataBinding {
  /**
   * Holds the binding object of the included layout rather than a plain View, so the bottom bar's
   * child views are reached through this field.
   */
  @NonNull
  public final LayoutPhotoAlbumBottomBarBinding includeBottomBar;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvEmptyState;

  @NonNull
  public final RecyclerView videosRecyclerView;

  /**
   * Parameters are in alphabetical order by field name. A subclass must pass the included binding
   * first and the RecyclerView last.
   */
  protected FragmentVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LayoutPhotoAlbumBottomBarBinding includeBottomBar, SwipeRefreshLayout swipeRefreshLayout,
      TextView tvEmptyState, RecyclerView videosRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.includeBottomBar = includeBottomBar;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvEmptyState = tvEmptyState;
    this.videosRecyclerView = videosRecyclerView;
  }

  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the two-argument overload, which inflates detached: no root, and attachToRoot
    // false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null root means no layout params come from a container, and the caller must attach
    // getRoot() itself.
    return ViewDataBinding.<FragmentVideoBinding>inflateInternal(inflater, R.layout.fragment_video, null, false, bindingComponent);
  }

  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload, using the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object bindingComponent) {
    // root supplies layout params when it is given. The tree is added to root only when
    // attachToRoot is true.
    return ViewDataBinding.<FragmentVideoBinding>inflateInternal(inflater, R.layout.fragment_video, root, attachToRoot, bindingComponent);
  }

  public static FragmentVideoBinding bind(@NonNull View view) {
    // Wraps an already inflated fragment_video hierarchy, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentVideoBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The cast relies on view coming from R.layout.fragment_video, whose registered binding class
    // ViewDataBinding.bind returns.
    return (FragmentVideoBinding)bind(bindingComponent, view, R.layout.fragment_video);
  }
}
