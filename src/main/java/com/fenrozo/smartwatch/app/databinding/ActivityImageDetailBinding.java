/*
 * Gives activity code typed, final references to the views of the activity_image_detail layout,
 * plus one ImageDetailViewModel variable, so it needs no findViewById lookups. A caller gets an
 * instance from one of the static inflate or bind methods. All of them pass this layout's resource
 * id, with an optional DataBindingComponent, to the ViewDataBinding machinery. The concrete
 * subclass then casts each mapped view and passes it up through the protected constructor. The
 * view model is read through getViewModel and written only through setViewModel, which is abstract
 * here and implemented by the subclass. The view references are fixed at construction and cannot
 * be reassigned later.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.ui.viewmodels.ImageDetailViewModel;

/**
 * Activity级别的 ViewModel 数据绑定基类
 */
public abstract class ActivityImageDetailBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnCancelOptimize;

  @NonNull
  public final TextView btnStylePanelGenerate;

  @NonNull
  public final LinearLayout cardDepthOptimize;

  @NonNull
  public final LinearLayout cardOneClickOptimize;

  @NonNull
  public final LinearLayout cardStylePainting;

  @NonNull
  public final FrameLayout flImageContainer;

  @NonNull
  public final FrameLayout flStyleLoading;

  @NonNull
  public final ImageView ivActionDepth;

  @NonNull
  public final ImageView ivActionOneClick;

  @NonNull
  public final ImageView ivActionStyle;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCloseStylePanel;

  @NonNull
  public final ImageView ivCompareOptimized;

  @NonNull
  public final ImageView ivCompareOriginal;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivDownload;

  @NonNull
  public final ImageView ivFullscreen;

  /**
   * Typed as ShapeableImageView rather than ImageView, so callers can use the Material shape
   * methods on the preview without a cast.
   */
  @NonNull
  public final ShapeableImageView ivPreview;

  @NonNull
  public final LinearLayout llActionsRow;

  @NonNull
  public final LinearLayout llCompareToggle;

  @NonNull
  public final LinearLayout llImageInfoCard;

  @NonNull
  public final LinearLayout llProgressContainer;

  @NonNull
  public final LinearLayout llStylePickerPanel;

  @NonNull
  public final ProgressBar pbOptimizeProgress;

  @NonNull
  public final RelativeLayout rlToolbar;

  @NonNull
  public final RecyclerView rvStylePanelList;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final TextView tvActionDepth;

  @NonNull
  public final TextView tvActionOneClick;

  @NonNull
  public final TextView tvActionStyle;

  @NonNull
  public final TextView tvInfoDate;

  @NonNull
  public final TextView tvInfoResolution;

  @NonNull
  public final TextView tvInfoSize;

  @NonNull
  public final TextView tvInfoTime;

  @NonNull
  public final TextView tvProgressPercent;

  @NonNull
  public final TextView tvSectionInfoTitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed only as View, so callers get plain View methods such as visibility and click listeners,
   * and nothing more specific without a cast.
   */
  @NonNull
  public final View viewStyleOverlayMask;

  @Bindable
  protected ImageDetailViewModel mViewModel;

  /**
   * Receives views that the subclass has already looked up and cast. Many parameters share a type,
   * so the subclass's argument order must match this list exactly: a swap would still compile but
   * wire the wrong view to a field. _localFieldCount is handed straight to ViewDataBinding.
   */
  protected ActivityImageDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnCancelOptimize, TextView btnStylePanelGenerate, LinearLayout cardDepthOptimize,
      LinearLayout cardOneClickOptimize, LinearLayout cardStylePainting,
      FrameLayout flImageContainer, FrameLayout flStyleLoading, ImageView ivActionDepth,
      ImageView ivActionOneClick, ImageView ivActionStyle, ImageView ivBack,
      ImageView ivCloseStylePanel, ImageView ivCompareOptimized, ImageView ivCompareOriginal,
      ImageView ivDelete, ImageView ivDownload, ImageView ivFullscreen,
      ShapeableImageView ivPreview, LinearLayout llActionsRow, LinearLayout llCompareToggle,
      LinearLayout llImageInfoCard, LinearLayout llProgressContainer,
      LinearLayout llStylePickerPanel, ProgressBar pbOptimizeProgress, RelativeLayout rlToolbar,
      RecyclerView rvStylePanelList, NestedScrollView scrollContent, TextView tvActionDepth,
      TextView tvActionOneClick, TextView tvActionStyle, TextView tvInfoDate,
      TextView tvInfoResolution, TextView tvInfoSize, TextView tvInfoTime,
      TextView tvProgressPercent, TextView tvSectionInfoTitle, TextView tvTitle,
      View viewStyleOverlayMask) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancelOptimize = btnCancelOptimize;
    this.btnStylePanelGenerate = btnStylePanelGenerate;
    this.cardDepthOptimize = cardDepthOptimize;
    this.cardOneClickOptimize = cardOneClickOptimize;
    this.cardStylePainting = cardStylePainting;
    this.flImageContainer = flImageContainer;
    this.flStyleLoading = flStyleLoading;
    this.ivActionDepth = ivActionDepth;
    this.ivActionOneClick = ivActionOneClick;
    this.ivActionStyle = ivActionStyle;
    this.ivBack = ivBack;
    this.ivCloseStylePanel = ivCloseStylePanel;
    this.ivCompareOptimized = ivCompareOptimized;
    this.ivCompareOriginal = ivCompareOriginal;
    this.ivDelete = ivDelete;
    this.ivDownload = ivDownload;
    this.ivFullscreen = ivFullscreen;
    this.ivPreview = ivPreview;
    this.llActionsRow = llActionsRow;
    this.llCompareToggle = llCompareToggle;
    this.llImageInfoCard = llImageInfoCard;
    this.llProgressContainer = llProgressContainer;
    this.llStylePickerPanel = llStylePickerPanel;
    this.pbOptimizeProgress = pbOptimizeProgress;
    this.rlToolbar = rlToolbar;
    this.rvStylePanelList = rvStylePanelList;
    this.scrollContent = scrollContent;
    this.tvActionDepth = tvActionDepth;
    this.tvActionOneClick = tvActionOneClick;
    this.tvActionStyle = tvActionStyle;
    this.tvInfoDate = tvInfoDate;
    this.tvInfoResolution = tvInfoResolution;
    this.tvInfoSize = tvInfoSize;
    this.tvInfoTime = tvInfoTime;
    this.tvProgressPercent = tvProgressPercent;
    this.tvSectionInfoTitle = tvSectionInfoTitle;
    this.tvTitle = tvTitle;
    this.viewStyleOverlayMask = viewStyleOverlayMask;
  }

  /**
   * Implemented by the subclass, and accepts null.
   */
  public abstract void setViewModel(@Nullable ImageDetailViewModel viewModel);

  /**
   * Returns the last value stored by setViewModel, or null if nothing has been stored.
   */
  @Nullable
  public ImageDetailViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates under the given parent using the default DataBindingComponent. root, if given,
   * supplies layout params, and attachToRoot decides whether the new view is also added to it.
   */
  @NonNull
  public static ActivityImageDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * itself, for example through setContentView.
   */
  @NonNull
  public static ActivityImageDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps a view that was already inflated from activity_image_detail, looking up the default
   * component first.
   */
  public static ActivityImageDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The three-argument inflate ends here. It passes R.layout.activity_image_detail and the
   * supplied component to inflateInternal, which returns the concrete binding.
   */
  @Deprecated
  @NonNull
  public static ActivityImageDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityImageDetailBinding>inflateInternal(inflater, R.layout.activity_image_detail, root, attachToRoot, component);
  }

  /**
   * Same path as above with a null parent and attachToRoot false; the one-argument inflate ends
   * here.
   */
  @Deprecated
  @NonNull
  public static ActivityImageDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityImageDetailBinding>inflateInternal(inflater, R.layout.activity_image_detail, null, false, component);
  }

  /**
   * Delegates to ViewDataBinding.bind with this layout id and casts the result to this type.
   */
  @Deprecated
  public static ActivityImageDetailBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityImageDetailBinding)bind(component, view, R.layout.activity_image_detail);
  }
}
