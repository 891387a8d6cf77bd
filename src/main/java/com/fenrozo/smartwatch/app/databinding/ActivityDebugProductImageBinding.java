/*
 * Gives typed access to the views of the activity_debug_product_image layout, and the static entry
 * points that create or attach a binding for it. Each inflate overload without a component
 * argument passes DataBindingUtil.getDefaultComponent() to the deprecated overload that takes one.
 * That overload calls ViewDataBinding.inflateInternal with this layout's resource id, and bind
 * follows the same two-step path for a view that is already inflated. The protected constructor
 * stores the views a subclass has located in public final fields, so screen code reads the five
 * buttons, five text inputs, three image previews and eight text labels directly.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_debug_product_image}; ActivityDebugProductImageBindingImpl maps its views.
 */
public abstract class ActivityDebugProductImageBinding extends ViewDataBinding {
  @NonNull
  public final Button btnClearAndReload;

  @NonNull
  public final Button btnCopyReport;

  @NonNull
  public final Button btnInspectZip;

  @NonNull
  public final Button btnLoadCurrentDevice;

  @NonNull
  public final Button btnQueryApi;

  @NonNull
  public final EditText etCustomerCode;

  @NonNull
  public final EditText etCustomerModel;

  @NonNull
  public final EditText etFirmwareVersion;

  @NonNull
  public final EditText etMacAddress;

  @NonNull
  public final EditText etZipUrl;

  @NonNull
  public final ImageView ivPreviewGesture0;

  @NonNull
  public final ImageView ivPreviewGesture1;

  @NonNull
  public final ImageView ivPreviewHome;

  @NonNull
  public final TextView tvApiDownUrlLabel;

  @NonNull
  public final TextView tvApiRawResponse;

  @NonNull
  public final TextView tvApiStatusBadge;

  @NonNull
  public final TextView tvLocalCacheInfo;

  @NonNull
  public final TextView tvSourceGesture0;

  @NonNull
  public final TextView tvSourceGesture1;

  @NonNull
  public final TextView tvSourceHome;

  @NonNull
  public final TextView tvZipInspectionResult;

  /**
   * The parameters after _localFieldCount are matched by position to the subclass's casts.
   * Swapping two of the same type, such as etCustomerCode and etCustomerModel, still compiles but
   * wires each field to the other view.
   */
  protected ActivityDebugProductImageBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnClearAndReload, Button btnCopyReport, Button btnInspectZip, Button btnLoadCurrentDevice, Button btnQueryApi, EditText etCustomerCode, EditText etCustomerModel, EditText etFirmwareVersion, EditText etMacAddress, EditText etZipUrl, ImageView ivPreviewGesture0, ImageView ivPreviewGesture1, ImageView ivPreviewHome, TextView tvApiDownUrlLabel, TextView tvApiRawResponse, TextView tvApiStatusBadge, TextView tvLocalCacheInfo, TextView tvSourceGesture0, TextView tvSourceGesture1, TextView tvSourceHome, TextView tvZipInspectionResult) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClearAndReload = btnClearAndReload;
    this.btnCopyReport = btnCopyReport;
    this.btnInspectZip = btnInspectZip;
    this.btnLoadCurrentDevice = btnLoadCurrentDevice;
    this.btnQueryApi = btnQueryApi;
    this.etCustomerCode = etCustomerCode;
    this.etCustomerModel = etCustomerModel;
    this.etFirmwareVersion = etFirmwareVersion;
    this.etMacAddress = etMacAddress;
    this.etZipUrl = etZipUrl;
    this.ivPreviewGesture0 = ivPreviewGesture0;
    this.ivPreviewGesture1 = ivPreviewGesture1;
    this.ivPreviewHome = ivPreviewHome;
    this.tvApiDownUrlLabel = tvApiDownUrlLabel;
    this.tvApiRawResponse = tvApiRawResponse;
    this.tvApiStatusBadge = tvApiStatusBadge;
    this.tvLocalCacheInfo = tvLocalCacheInfo;
    this.tvSourceGesture0 = tvSourceGesture0;
    this.tvSourceGesture1 = tvSourceGesture1;
    this.tvSourceHome = tvSourceHome;
    this.tvZipInspectionResult = tvZipInspectionResult;
  }

  /**
   * attachToRoot follows LayoutInflater: when true the inflated root is added to root, and when
   * false root only supplies layout parameters.
   */
  @NonNull
  public static ActivityDebugProductImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugProductImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_debug_product_image with the given component and
    // returns the binding, typed by the explicit type argument.
    return ViewDataBinding.<ActivityDebugProductImageBinding>inflateInternal(inflater, R.layout.activity_debug_product_image, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDebugProductImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Nothing is attached here, so the caller places getRoot() itself, for example through
    // setContentView.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugProductImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugProductImageBinding>inflateInternal(inflater, R.layout.activity_debug_product_image, null, false, component);
  }

  /**
   * Wraps a view hierarchy already inflated from this layout instead of inflating a new one.
   */
  public static ActivityDebugProductImageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDebugProductImageBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because ViewDataBinding.bind returns the general binding type; the layout
    // id tells the library which binding to build.
    return (ActivityDebugProductImageBinding)bind(component, view, R.layout.activity_debug_product_image);
  }
}
