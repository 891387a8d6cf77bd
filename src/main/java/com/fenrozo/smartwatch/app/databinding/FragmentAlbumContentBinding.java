/*
 * Abstract data-binding type for the album content layout, exposing its photo RecyclerView and
 * empty-state TextView, which a subclass supplies through the protected constructor. Each static
 * inflate or bind overload ends in ViewDataBinding, using DataBindingUtil's default component
 * unless one is passed. Each returns the binding for R.layout.fragment_album_content.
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

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.fragment_album_content}; FragmentAlbumContentBindingImpl maps its views.
 */
public abstract class FragmentAlbumContentBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView photosRecyclerView;

  @NonNull
  public final TextView tvEmptyState;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields the subclass tracks.
   */
  protected FragmentAlbumContentBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView photosRecyclerView, TextView tvEmptyState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.photosRecyclerView = photosRecyclerView;
    this.tvEmptyState = tvEmptyState;
  }

  @NonNull
  public static FragmentAlbumContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the default component so the deprecated overload holds the single
    // inflateInternal call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAlbumContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAlbumContentBinding>inflateInternal(inflater, R.layout.fragment_album_content, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAlbumContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAlbumContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FragmentAlbumContentBinding>inflateInternal(inflater, R.layout.fragment_album_content, null, false, component);
  }

  public static FragmentAlbumContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAlbumContentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from fragment_album_content. A view from another
    // layout would not yield this type.
    return (FragmentAlbumContentBinding)bind(component, view, R.layout.fragment_album_content);
  }
}
