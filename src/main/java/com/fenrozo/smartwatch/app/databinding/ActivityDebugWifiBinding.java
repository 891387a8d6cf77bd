/*
 * Exposes the twenty-nine views of the activity_debug_wifi layout as typed final fields: twenty
 * buttons, two text inputs and seven status labels. Calling code reaches each one directly instead
 * of searching by id. The static factories either inflate that layout or bind a view already
 * inflated from it. Overloads without a component supply DataBindingUtil.getDefaultComponent() and
 * delegate to the deprecated overloads, which call ViewDataBinding.bind or inflateInternal with
 * R.layout.activity_debug_wifi. The class is abstract with a protected constructor, so every
 * instance is a subclass that finds each view and passes it in.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public abstract class ActivityDebugWifiBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCheckPermissions;

  @NonNull
  public final Button btnConnectLanWifi;

  @NonNull
  public final Button btnConnectWifi;

  @NonNull
  public final Button btnDisableGlassesWifi;

  @NonNull
  public final Button btnDisableWifi;

  @NonNull
  public final Button btnDisconnectWifi;

  @NonNull
  public final Button btnEnableGlassesWifi;

  @NonNull
  public final Button btnEnableWifi;

  @NonNull
  public final Button btnGetGlassesLanStatus;

  @NonNull
  public final Button btnGetGlassesLanWifiInfo;

  @NonNull
  public final Button btnGetGlassesWanStatus;

  @NonNull
  public final Button btnGetGlassesWanWifiInfo;

  @NonNull
  public final Button btnGetWifiInfo;

  @NonNull
  public final Button btnGetWifiIp;

  @NonNull
  public final Button btnRefreshAllNetworkInfo;

  @NonNull
  public final Button btnRequestPermissions;

  @NonNull
  public final Button btnScanWifi;

  @NonNull
  public final Button btnSetGlassesWanWifi;

  @NonNull
  public final Button btnSyncLanWifiToEditbox;

  @NonNull
  public final Button btnTestConnection;

  /**
   * etWifiPassword and etWifiSsid are both EditText. The constructor takes etWifiPassword first,
   * following alphabetical order rather than the order a form would show them, so swapping the two
   * arguments compiles but crosses the fields.
   */
  @NonNull
  public final EditText etWifiPassword;

  @NonNull
  public final EditText etWifiSsid;

  @NonNull
  public final TextView tvLanWifiInfo;

  @NonNull
  public final TextView tvNetworkStatus;

  @NonNull
  public final TextView tvPermissionStatus;

  @NonNull
  public final TextView tvScanResult;

  @NonNull
  public final TextView tvWanWifiInfo;

  @NonNull
  public final TextView tvWifiInfo;

  @NonNull
  public final TextView tvWifiStatus;

  /**
   * Takes twenty Button parameters in a row, then two EditText and seven TextView parameters, all
   * in alphabetical field order. Because neighbouring parameters share a type, a subclass must
   * keep this exact sequence. For example, btnGetGlassesLanStatus is ninth and
   * btnGetGlassesLanWifiInfo is tenth, and swapping them would still compile while each field held
   * the other button. _localFieldCount is passed through to the superclass as the number of
   * observed fields.
   */
  protected ActivityDebugWifiBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCheckPermissions, Button btnConnectLanWifi, Button btnConnectWifi,
      Button btnDisableGlassesWifi, Button btnDisableWifi, Button btnDisconnectWifi,
      Button btnEnableGlassesWifi, Button btnEnableWifi, Button btnGetGlassesLanStatus,
      Button btnGetGlassesLanWifiInfo, Button btnGetGlassesWanStatus,
      Button btnGetGlassesWanWifiInfo, Button btnGetWifiInfo, Button btnGetWifiIp,
      Button btnRefreshAllNetworkInfo, Button btnRequestPermissions, Button btnScanWifi,
      Button btnSetGlassesWanWifi, Button btnSyncLanWifiToEditbox, Button btnTestConnection,
      EditText etWifiPassword, EditText etWifiSsid, TextView tvLanWifiInfo,
      TextView tvNetworkStatus, TextView tvPermissionStatus, TextView tvScanResult,
      TextView tvWanWifiInfo, TextView tvWifiInfo, TextView tvWifiStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCheckPermissions = btnCheckPermissions;
    this.btnConnectLanWifi = btnConnectLanWifi;
    this.btnConnectWifi = btnConnectWifi;
    this.btnDisableGlassesWifi = btnDisableGlassesWifi;
    this.btnDisableWifi = btnDisableWifi;
    this.btnDisconnectWifi = btnDisconnectWifi;
    this.btnEnableGlassesWifi = btnEnableGlassesWifi;
    this.btnEnableWifi = btnEnableWifi;
    this.btnGetGlassesLanStatus = btnGetGlassesLanStatus;
    this.btnGetGlassesLanWifiInfo = btnGetGlassesLanWifiInfo;
    this.btnGetGlassesWanStatus = btnGetGlassesWanStatus;
    this.btnGetGlassesWanWifiInfo = btnGetGlassesWanWifiInfo;
    this.btnGetWifiInfo = btnGetWifiInfo;
    this.btnGetWifiIp = btnGetWifiIp;
    this.btnRefreshAllNetworkInfo = btnRefreshAllNetworkInfo;
    this.btnRequestPermissions = btnRequestPermissions;
    this.btnScanWifi = btnScanWifi;
    this.btnSetGlassesWanWifi = btnSetGlassesWanWifi;
    this.btnSyncLanWifiToEditbox = btnSyncLanWifiToEditbox;
    this.btnTestConnection = btnTestConnection;
    this.etWifiPassword = etWifiPassword;
    this.etWifiSsid = etWifiSsid;
    this.tvLanWifiInfo = tvLanWifiInfo;
    this.tvNetworkStatus = tvNetworkStatus;
    this.tvPermissionStatus = tvPermissionStatus;
    this.tvScanResult = tvScanResult;
    this.tvWanWifiInfo = tvWanWifiInfo;
    this.tvWifiInfo = tvWifiInfo;
    this.tvWifiStatus = tvWifiStatus;
  }

  /**
   * Wraps a view that already holds the activity_debug_wifi tree, using the default component.
   */
  public static ActivityDebugWifiBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToRoot is true, the new tree is added under root. When it is false, root only lends
   * layout parameters and the caller attaches the returned view. Passing a null root with false
   * matches the one-argument overload.
   */
  @NonNull
  public static ActivityDebugWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes the layout id so the library builds the matching binding for the view, then narrows the
   * result to this type.
   */
  @Deprecated
  public static ActivityDebugWifiBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityDebugWifiBinding)bind(component, view, R.layout.activity_debug_wifi);
  }

  /**
   * Inflates R.layout.activity_debug_wifi and creates its binding in one library call. All
   * twenty-nine fields are therefore set on the returned object.
   */
  @Deprecated
  @NonNull
  public static ActivityDebugWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugWifiBinding>inflateInternal(inflater, R.layout.activity_debug_wifi, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so nothing is attached and the caller decides where the root view
   * goes.
   */
  @NonNull
  public static ActivityDebugWifiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Behaves like the four-argument overload with root null and attachToRoot false.
   */
  @Deprecated
  @NonNull
  public static ActivityDebugWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugWifiBinding>inflateInternal(inflater, R.layout.activity_debug_wifi, null, false, component);
  }
}
