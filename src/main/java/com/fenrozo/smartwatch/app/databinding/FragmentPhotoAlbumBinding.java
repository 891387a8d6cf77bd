/*
 * Declares typed references to the photo album screen's views (the four filter chips, status card,
 * progress bar and text, pager, swipe-refresh container, loading overlay and the nested bottom-bar
 * binding), plus static factories that produce them. Each inflate overload ends in
 * ViewDataBinding.inflateInternal with the fragment_photo_album layout id. Each bind overload ends
 * in ViewDataBinding.bind with that same id. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(), so callers can use them and leave the deprecated forms
 * alone.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.fenrozo.smartwatch.app.R;
import com.google.android.material.chip.Chip;

/**
 * Data binding for {@code R.layout.fragment_photo_album}; FragmentPhotoAlbumBindingImpl maps its views.
 */
public abstract class FragmentPhotoAlbumBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardStatus;

  /**
   * Holds the binding of the included bottom bar layout rather than a plain view, so that layout's
   * own views are reached through this object, and its root through includeBottomBar.getRoot().
   */
  @NonNull
  public final LayoutPhotoAlbumBottomBarBinding includeBottomBar;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final ImageView photoAlbumBtn;

  @NonNull
  public final ImageView photoAlbumBtnClose;

  @NonNull
  public final TextView photoAlbumBtnImport;

  @NonNull
  public final LinearLayout photoAlbumMainContent;

  @NonNull
  public final ProgressBar photoAlbumProgressBar;

  @NonNull
  public final TextView photoAlbumProgressText;

  @NonNull
  public final ImageView photoAlbumSettings;

  @NonNull
  public final TextView photoAlbumStatusMessage;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final Chip tabAllTitle;

  @NonNull
  public final Chip tabFavorite;

  @NonNull
  public final Chip tabPhotos;

  @NonNull
  public final Chip tabVideo;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Stores each view reference once. The subclass supplies views it has already looked up, in the
   * alphabetical order of the field names, and _localFieldCount tells the base class how many
   * observable fields to track.
   */
  protected FragmentPhotoAlbumBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView cardStatus, LayoutPhotoAlbumBottomBarBinding includeBottomBar, FrameLayout loadingOverlay, ImageView photoAlbumBtn, ImageView photoAlbumBtnClose, TextView photoAlbumBtnImport, LinearLayout photoAlbumMainContent, ProgressBar photoAlbumProgressBar, TextView photoAlbumProgressText, ImageView photoAlbumSettings, TextView photoAlbumStatusMessage, SwipeRefreshLayout swipeRefreshLayout, Chip tabAllTitle, Chip tabFavorite, Chip tabPhotos, Chip tabVideo, ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardStatus = cardStatus;
    this.includeBottomBar = includeBottomBar;
    this.loadingOverlay = loadingOverlay;
    this.photoAlbumBtn = photoAlbumBtn;
    this.photoAlbumBtnClose = photoAlbumBtnClose;
    this.photoAlbumBtnImport = photoAlbumBtnImport;
    this.photoAlbumMainContent = photoAlbumMainContent;
    this.photoAlbumProgressBar = photoAlbumProgressBar;
    this.photoAlbumProgressText = photoAlbumProgressText;
    this.photoAlbumSettings = photoAlbumSettings;
    this.photoAlbumStatusMessage = photoAlbumStatusMessage;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tabAllTitle = tabAllTitle;
    this.tabFavorite = tabFavorite;
    this.tabPhotos = tabPhotos;
    this.tabVideo = tabVideo;
    this.viewPager = viewPager;
  }

  /**
   * Inflates the layout with root supplying layout params and attaches it to root only when
   * attachToRoot is true. It uses the default binding component, which is null unless one was set
   * through DataBindingUtil.setDefaultComponent.
   */
  @NonNull
  public static FragmentPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes the explicit component through to inflateInternal in place of the default one.
   */
  @NonNull
  @Deprecated
  public static FragmentPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentPhotoAlbumBinding>inflateInternal(inflater, R.layout.fragment_photo_album, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so root layout attributes that need a parent
   * are not applied until the view is added to a container.
   */
  @NonNull
  public static FragmentPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FragmentPhotoAlbumBinding>inflateInternal(inflater, R.layout.fragment_photo_album, null, false, component);
  }

  /**
   * Wraps a view already inflated from fragment_photo_album. If a binding is already attached to
   * that view, that binding is returned instead of a new one.
   */
  public static FragmentPhotoAlbumBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPhotoAlbumBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentPhotoAlbumBinding)bind(component, view, R.layout.fragment_photo_album);
  }
}
