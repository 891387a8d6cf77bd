/*
 * Declares the binding for the video player screen. It holds a VideoView and a SurfaceView, a
 * loading ProgressBar, an error LinearLayout, a retry button, back and play or pause images, a
 * seek bar, current and total time labels, two controller layouts and an anchor view. The root
 * ConstraintLayout is itself exposed as layoutRoot. The inflate overloads inflate the layout
 * resource, bind wraps an existing view, and the concrete subclass assigns all fourteen fields
 * through the protected constructor.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_video_player}; ActivityVideoPlayerBindingImpl maps its views.
 */
public abstract class ActivityVideoPlayerBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnPlayPause;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final LinearLayout layoutBottomBar;

  @NonNull
  public final LinearLayout layoutCustomController;

  @NonNull
  public final LinearLayout layoutError;

  /**
   * This is the layout's root view, which the subclass fills from slot 0 rather than from an id
   * lookup.
   */
  @NonNull
  public final ConstraintLayout layoutRoot;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final SurfaceView surfaceAvi;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvTotalTime;

  @NonNull
  public final VideoView videoView;

  /**
   * Typed as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View viewControllerAnchor;

  /**
   * Fourteen view arguments come in alphabetical field order. Several share a type (two
   * ImageViews, three LinearLayouts, two TextViews), so a swapped argument compiles but binds the
   * wrong view.
   */
  protected ActivityVideoPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView btnBack, ImageView btnPlayPause, Button btnRetry, LinearLayout layoutBottomBar, LinearLayout layoutCustomController, LinearLayout layoutError, ConstraintLayout layoutRoot, ProgressBar progressLoading, SeekBar seekBar, SurfaceView surfaceAvi, TextView tvCurrentTime, TextView tvTotalTime, VideoView videoView, View viewControllerAnchor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnPlayPause = btnPlayPause;
    this.btnRetry = btnRetry;
    this.layoutBottomBar = layoutBottomBar;
    this.layoutCustomController = layoutCustomController;
    this.layoutError = layoutError;
    this.layoutRoot = layoutRoot;
    this.progressLoading = progressLoading;
    this.seekBar = seekBar;
    this.surfaceAvi = surfaceAvi;
    this.tvCurrentTime = tvCurrentTime;
    this.tvTotalTime = tvTotalTime;
    this.videoView = videoView;
    this.viewControllerAnchor = viewControllerAnchor;
  }

  /**
   * Default-component form; with attachToRoot true and a non-null root, the player tree is added
   * to root.
   */
  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityVideoPlayerBinding>inflateInternal(inflater, R.layout.activity_video_player, root, attachToRoot, component);
  }

  /**
   * Inflates detached with no parent, leaving the caller to place the returned root.
   */
  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityVideoPlayerBinding>inflateInternal(inflater, R.layout.activity_video_player, null, false, component);
  }

  public static ActivityVideoPlayerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast narrows the library's ViewDataBinding result to this type for activity_video_player.
   */
  @Deprecated
  public static ActivityVideoPlayerBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityVideoPlayerBinding)bind(component, view, R.layout.activity_video_player);
  }
}
