/*
 * Exposes the id-bearing views of activity_debug_file_transfer as public final fields: seven
 * buttons, a ProgressBar, a RecyclerView and three TextViews. Static inflate and bind factories
 * send the layout id through ViewDataBinding, which creates the concrete binding and hands the
 * views to the protected constructor. Overloads without a component fill in DataBindingUtil's
 * default component and delegate to the deprecated ones. Because the field is typed as an androidx
 * RecyclerView, the layout's list widget must be that class for the constructor argument to fit.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_debug_file_transfer}; ActivityDebugFileTransferBindingImpl maps its views.
 */
public abstract class ActivityDebugFileTransferBinding extends ViewDataBinding {
  @NonNull
  public final Button btnFileTransferBatchImport;

  @NonNull
  public final Button btnFileTransferClearLog;

  @NonNull
  public final Button btnFileTransferDele;

  @NonNull
  public final Button btnFileTransferGet;

  @NonNull
  public final Button btnFileTransferList;

  @NonNull
  public final Button btnFileTransferPut;

  @NonNull
  public final Button btnFileTransferSize;

  @NonNull
  public final ProgressBar progressFileTransfer;

  /**
   * Typed as an androidx RecyclerView, so an adapter and layout manager can be attached directly
   * without a cast.
   */
  @NonNull
  public final RecyclerView rvFileTransferEntries;

  @NonNull
  public final TextView tvFileTransferLog;

  @NonNull
  public final TextView tvFileTransferProgress;

  @NonNull
  public final TextView tvFileTransferStatus;

  /**
   * Twelve views arrive in alphabetical field order, which the subclass must match argument by
   * argument, since the seven Button parameters would accept a swap silently. _localFieldCount is
   * passed straight to ViewDataBinding.
   */
  protected ActivityDebugFileTransferBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnFileTransferBatchImport, Button btnFileTransferClearLog, Button btnFileTransferDele, Button btnFileTransferGet, Button btnFileTransferList, Button btnFileTransferPut, Button btnFileTransferSize, ProgressBar progressFileTransfer, RecyclerView rvFileTransferEntries, TextView tvFileTransferLog, TextView tvFileTransferProgress, TextView tvFileTransferStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFileTransferBatchImport = btnFileTransferBatchImport;
    this.btnFileTransferClearLog = btnFileTransferClearLog;
    this.btnFileTransferDele = btnFileTransferDele;
    this.btnFileTransferGet = btnFileTransferGet;
    this.btnFileTransferList = btnFileTransferList;
    this.btnFileTransferPut = btnFileTransferPut;
    this.btnFileTransferSize = btnFileTransferSize;
    this.progressFileTransfer = progressFileTransfer;
    this.rvFileTransferEntries = rvFileTransferEntries;
    this.tvFileTransferLog = tvFileTransferLog;
    this.tvFileTransferProgress = tvFileTransferProgress;
    this.tvFileTransferStatus = tvFileTransferStatus;
  }

  @NonNull
  public static ActivityDebugFileTransferBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true adds the tree to root, while false takes only layout parameters from it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugFileTransferBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugFileTransferBinding>inflateInternal(inflater, R.layout.activity_debug_file_transfer, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDebugFileTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugFileTransferBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null root and false: the tree is inflated detached, with no parent layout parameters.
    return ViewDataBinding.<ActivityDebugFileTransferBinding>inflateInternal(inflater, R.layout.activity_debug_file_transfer, null, false, component);
  }

  public static ActivityDebugFileTransferBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDebugFileTransferBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects a view inflated from activity_debug_file_transfer, since the layout id
    // selects the binding class.
    return (ActivityDebugFileTransferBinding)bind(component, view, R.layout.activity_debug_file_transfer);
  }
}
