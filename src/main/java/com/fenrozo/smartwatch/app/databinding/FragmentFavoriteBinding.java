/*
 * Abstract data-binding type for the favorites layout, supplied by a subclass through the
 * protected constructor. It exposes the favorites RecyclerView, its SwipeRefreshLayout, the
 * empty-state TextView and the included bottom bar as a nested LayoutPhotoAlbumBottomBarBinding.
 * Each static inflate or bind overload reaches ViewDataBinding with DataBindingUtil's default
 * component unless one is passed, returning the binding for R.layout.fragment_favorite.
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

/**
 * Data binding for {@code R.layout.fragment_favorite}; FragmentFavoriteBindingImpl maps its views.
 */
public abstract class FragmentFavoriteBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView favoritesRecyclerView;

  /**
   * The included bottom bar comes as its own binding, so its views are reached through this field
   * rather than directly on this class.
   */
  @NonNull
  public final LayoutPhotoAlbumBottomBarBinding includeBottomBar;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvEmptyState;

  /**
   * This parameter order decides which argument a subclass passes for each view.
   */
  protected FragmentFavoriteBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView favoritesRecyclerView, LayoutPhotoAlbumBottomBarBinding includeBottomBar, SwipeRefreshLayout swipeRefreshLayout, TextView tvEmptyState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.favoritesRecyclerView = favoritesRecyclerView;
    this.includeBottomBar = includeBottomBar;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvEmptyState = tvEmptyState;
  }

  @NonNull
  public static FragmentFavoriteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Fills in the default component; the deprecated overload performs the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFavoriteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentFavoriteBinding>inflateInternal(inflater, R.layout.fragment_favorite, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFavoriteBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflated with no parent and left unattached.
    return ViewDataBinding.<FragmentFavoriteBinding>inflateInternal(inflater, R.layout.fragment_favorite, null, false, component);
  }

  public static FragmentFavoriteBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFavoriteBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast succeeds only for a view inflated from fragment_favorite.
    return (FragmentFavoriteBinding)bind(component, view, R.layout.fragment_favorite);
  }
}
