/*
 * Declares typed references to the recordings list screen's views and the static ways to create
 * its binding. A subclass passes every view to the protected constructor, which stores it in a
 * final field, and the title bar is held as an IncludeTitleBinding instead of a view. The
 * overloads without a component forward to those taking one, using DataBindingUtil's default
 * component. Those call ViewDataBinding with R.layout.activity_home_list_of_recordings, which ties
 * the result to this layout.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrozo.smartwatch.app.R;

public abstract class ActivityHomeListOfRecordingsBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnConfirm;

  @NonNull
  public final AppCompatButton btnShare;

  @NonNull
  public final ImageView ivStatusIcon;

  @NonNull
  public final LinearLayout llBottomActions;

  @NonNull
  public final LinearLayout loadingMoreContainer;

  @NonNull
  public final ProgressBar loadingMoreProgress;

  @NonNull
  public final TextView loadingMoreText;

  /**
   * A SwipeRefreshLayout, so the screen's content sits inside a pull-to-refresh container.
   */
  @NonNull
  public final SwipeRefreshLayout recordSwipeRefreshLayout;

  @NonNull
  public final AppCompatButton recordingBtnImport;

  @NonNull
  public final CardView recordingCardStatus;

  @NonNull
  public final ProgressBar recordingProgressBar;

  @NonNull
  public final TextView recordingProgressText;

  @NonNull
  public final RecyclerView recordingRecyclerView;

  @NonNull
  public final TextView recordingStatusMessage;

  /**
   * Holds the included title layout's own binding rather than a raw view.
   */
  @NonNull
  public final IncludeTitleBinding toolbar;

  @NonNull
  public final TextView tvRecordEmptyState;

  /**
   * _localFieldCount goes to ViewDataBinding to size its tracking of observable fields. Each view
   * argument is stored once in a final field, so the references cannot be replaced after
   * construction.
   */
  protected ActivityHomeListOfRecordingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatButton btnCancel, AppCompatButton btnConfirm,
      AppCompatButton btnShare, ImageView ivStatusIcon, LinearLayout llBottomActions,
      LinearLayout loadingMoreContainer, ProgressBar loadingMoreProgress, TextView loadingMoreText,
      SwipeRefreshLayout recordSwipeRefreshLayout, AppCompatButton recordingBtnImport,
      CardView recordingCardStatus, ProgressBar recordingProgressBar, TextView recordingProgressText,
      RecyclerView recordingRecyclerView, TextView recordingStatusMessage,
      IncludeTitleBinding toolbar, TextView tvRecordEmptyState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.btnShare = btnShare;
    this.ivStatusIcon = ivStatusIcon;
    this.llBottomActions = llBottomActions;
    this.loadingMoreContainer = loadingMoreContainer;
    this.loadingMoreProgress = loadingMoreProgress;
    this.loadingMoreText = loadingMoreText;
    this.recordSwipeRefreshLayout = recordSwipeRefreshLayout;
    this.recordingBtnImport = recordingBtnImport;
    this.recordingCardStatus = recordingCardStatus;
    this.recordingProgressBar = recordingProgressBar;
    this.recordingProgressText = recordingProgressText;
    this.recordingRecyclerView = recordingRecyclerView;
    this.recordingStatusMessage = recordingStatusMessage;
    this.toolbar = toolbar;
    this.tvRecordEmptyState = tvRecordEmptyState;
  }

  @NonNull
  public static ActivityHomeListOfRecordingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component so the caller's choice of parent and attachToRoot is kept.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityHomeListOfRecordingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards to the component overload, which inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityHomeListOfRecordingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the recordings layout under root and returns its binding; with
    // attachToRoot true the new view is added to root as well.
    return ViewDataBinding.<ActivityHomeListOfRecordingsBinding>inflateInternal(inflater, R.layout.activity_home_list_of_recordings, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityHomeListOfRecordingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and attachToRoot false leave the returned root unattached, so the caller must
    // add it to the screen.
    return ViewDataBinding.<ActivityHomeListOfRecordingsBinding>inflateInternal(inflater, R.layout.activity_home_list_of_recordings, null, false, component);
  }

  public static ActivityHomeListOfRecordingsBinding bind(@NonNull View view) {
    // Binds an existing view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomeListOfRecordingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast depends on the layout id resolving to this binding class, so view must be the root
    // of the recordings layout.
    return (ActivityHomeListOfRecordingsBinding)bind(component, view, R.layout.activity_home_list_of_recordings);
  }
}
