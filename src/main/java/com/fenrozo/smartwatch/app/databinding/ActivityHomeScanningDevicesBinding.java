/*
 * Declares the typed view holder for the activity_home_scanning_devices layout: twenty-four final
 * view references, set once by a subclass constructor, plus static methods that either inflate the
 * layout or wrap an existing view. Every factory ends in one of two ViewDataBinding entry points,
 * inflateInternal for new views and bind for existing ones, both keyed by
 * R.layout.activity_home_scanning_devices so the library can build the concrete binding for this
 * layout. Overloads without a component argument fill it from
 * DataBindingUtil.getDefaultComponent(). The class keeps no mutable state of its own.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrozo.smartwatch.app.R;

/**
 * Cannot be created directly; instances come from the static inflate and bind methods, which
 * return the concrete subclass built for this layout.
 */
public abstract class ActivityHomeScanningDevicesBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnHeaderClose;

  @NonNull
  public final AppCompatButton btnPrepNext;

  @NonNull
  public final AppCompatButton btnRescan;

  @NonNull
  public final AppCompatButton btnStartJourney;

  /**
   * The five container fields are separate views of the same layout; this class only exposes them
   * and changes no visibility itself, so any switching between them is done by callers.
   */
  @NonNull
  public final LinearLayout containerConnecting;

  @NonNull
  public final ConstraintLayout containerDeviceList;

  @NonNull
  public final ConstraintLayout containerNotFound;

  @NonNull
  public final ConstraintLayout containerPreparation;

  @NonNull
  public final ConstraintLayout containerSuccess;

  @NonNull
  public final RelativeLayout headerBar;

  @NonNull
  public final ImageView ivNotFoundIcon;

  @NonNull
  public final ImageView ivPrepIcon;

  @NonNull
  public final ImageView ivSuccessIcon;

  @NonNull
  public final LinearLayout llNotFoundTips;

  @NonNull
  public final LinearLayout llPrepTips;

  @NonNull
  public final LinearLayout llScanningBanner;

  @NonNull
  public final LinearLayout llScanningEmpty;

  @NonNull
  public final ProgressBar pbConnecting;

  @NonNull
  public final RecyclerView recyclerDevices;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvConnectingStatus;

  @NonNull
  public final TextView tvHeaderTitle;

  @NonNull
  public final TextView tvNotFoundTitle;

  @NonNull
  public final TextView tvSuccessTitle;

  /**
   * Parameters follow the field order, not the slot order of the view map, so a subclass must pass
   * each view in exactly this position; neighbours of the same type, such as the three
   * AppCompatButton parameters, would still compile if swapped.
   */
  protected ActivityHomeScanningDevicesBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView btnHeaderClose, AppCompatButton btnPrepNext,
      AppCompatButton btnRescan, AppCompatButton btnStartJourney, LinearLayout containerConnecting,
      ConstraintLayout containerDeviceList, ConstraintLayout containerNotFound,
      ConstraintLayout containerPreparation, ConstraintLayout containerSuccess,
      RelativeLayout headerBar, ImageView ivNotFoundIcon, ImageView ivPrepIcon,
      ImageView ivSuccessIcon, LinearLayout llNotFoundTips, LinearLayout llPrepTips,
      LinearLayout llScanningBanner, LinearLayout llScanningEmpty, ProgressBar pbConnecting,
      RecyclerView recyclerDevices, SwipeRefreshLayout swipeRefresh,
      TextView tvConnectingStatus, TextView tvHeaderTitle, TextView tvNotFoundTitle,
      TextView tvSuccessTitle) {
    // _localFieldCount is handed to ViewDataBinding, which sizes its table of observed fields from
    // it.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnHeaderClose = btnHeaderClose;
    this.btnPrepNext = btnPrepNext;
    this.btnRescan = btnRescan;
    this.btnStartJourney = btnStartJourney;
    this.containerConnecting = containerConnecting;
    this.containerDeviceList = containerDeviceList;
    this.containerNotFound = containerNotFound;
    this.containerPreparation = containerPreparation;
    this.containerSuccess = containerSuccess;
    this.headerBar = headerBar;
    this.ivNotFoundIcon = ivNotFoundIcon;
    this.ivPrepIcon = ivPrepIcon;
    this.ivSuccessIcon = ivSuccessIcon;
    this.llNotFoundTips = llNotFoundTips;
    this.llPrepTips = llPrepTips;
    this.llScanningBanner = llScanningBanner;
    this.llScanningEmpty = llScanningEmpty;
    this.pbConnecting = pbConnecting;
    this.recyclerDevices = recyclerDevices;
    this.swipeRefresh = swipeRefresh;
    this.tvConnectingStatus = tvConnectingStatus;
    this.tvHeaderTitle = tvHeaderTitle;
    this.tvNotFoundTitle = tvNotFoundTitle;
    this.tvSuccessTitle = tvSuccessTitle;
  }

  /**
   * Inflates with no parent, so the returned root is unattached and gets no layout params from a
   * parent.
   */
  @NonNull
  public static ActivityHomeScanningDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToParent true the root is added to parent during inflation; with false, parent only
   * supplies layout params.
   */
  @NonNull
  public static ActivityHomeScanningDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable android.view.ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit component, which may be null and is passed to inflateInternal unchanged.
   */
  @Deprecated
  @NonNull
  public static ActivityHomeScanningDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable android.view.ViewGroup parent, boolean attachToParent,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityHomeScanningDevicesBinding>inflateInternal(inflater, R.layout.activity_home_scanning_devices, parent, attachToParent, component);
  }

  @Deprecated
  @NonNull
  public static ActivityHomeScanningDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with parent null and attachToParent false.
    return ViewDataBinding.<ActivityHomeScanningDevicesBinding>inflateInternal(inflater, R.layout.activity_home_scanning_devices, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout instead of inflating a new one.
   */
  public static ActivityHomeScanningDevicesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomeScanningDevicesBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is needed because ViewDataBinding.bind returns the base type; the layout id tells
    // the library which concrete class to build around view.
    return (ActivityHomeScanningDevicesBinding)bind(component, view, R.layout.activity_home_scanning_devices);
  }
}
