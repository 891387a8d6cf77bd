/*
 * Exposes the Bluetooth scan layout's start, stop and test-command buttons and its device list as
 * final fields. The static inflate and bind overloads all end in ViewDataBinding.inflateInternal
 * or bind for R.layout.activity_bluetooth_scan, defaulting to DataBindingUtil's component. The
 * implementing class supplies the four views through the constructor.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_bluetooth_scan}; ActivityBluetoothScanBindingImpl maps its views.
 */
public abstract class ActivityBluetoothScanBinding extends ViewDataBinding {
  @NonNull
  public final Button btnStartScan;

  @NonNull
  public final Button btnStopScan;

  @NonNull
  public final Button btnTestCommand;

  @NonNull
  public final ListView lvDevices;

  /**
   * Lets the superclass record the component and root first, then stores the views in the order
   * they are passed.
   */
  protected ActivityBluetoothScanBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnStartScan, Button btnStopScan, Button btnTestCommand, ListView lvDevices) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnStartScan = btnStartScan;
    this.btnStopScan = btnStopScan;
    this.btnTestCommand = btnTestCommand;
    this.lvDevices = lvDevices;
  }

  /**
   * Uses the default component. root supplies layout parameters, and the view is attached to it
   * only when attachToRoot is true.
   */
  @NonNull
  public static ActivityBluetoothScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBluetoothScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityBluetoothScanBinding>inflateInternal(inflater, R.layout.activity_bluetooth_scan, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the returned root is detached.
   */
  @NonNull
  public static ActivityBluetoothScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBluetoothScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityBluetoothScanBinding>inflateInternal(inflater, R.layout.activity_bluetooth_scan, null, false, component);
  }

  public static ActivityBluetoothScanBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This form takes an explicit component. The cast assumes view is the root of this layout.
   */
  @Deprecated
  public static ActivityBluetoothScanBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityBluetoothScanBinding)bind(component, view, R.layout.activity_bluetooth_scan);
  }
}
