/*
 * Holds typed references to eight TextViews in the item_bluetooth_device layout, whose root is a
 * LinearLayout. Either inflate method inflates the layout, optionally adds it to a parent and
 * passes the root to bind, and bind can also be given a root inflated elsewhere. bind looks up the
 * eight children by ID in a fixed order, stopping at the first one missing and throwing with its
 * resource name. Only when all are found does it build the holder with final fields, and nothing
 * here writes to the views.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class ItemBluetoothDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvBattery;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceType;

  @NonNull
  public final TextView tvMacAddress;

  @NonNull
  public final TextView tvNeedWatchTheme;

  @NonNull
  public final TextView tvRssi;

  @NonNull
  public final TextView tvSmallBatchUpgrade;

  @NonNull
  public final TextView tvVersion;

  private ItemBluetoothDeviceBinding(@NonNull LinearLayout rootView, @NonNull TextView tvBattery,
      @NonNull TextView tvDeviceName, @NonNull TextView tvDeviceType,
      @NonNull TextView tvMacAddress, @NonNull TextView tvNeedWatchTheme, @NonNull TextView tvRssi,
      @NonNull TextView tvSmallBatchUpgrade, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.tvBattery = tvBattery;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceType = tvDeviceType;
    this.tvMacAddress = tvMacAddress;
    this.tvNeedWatchTheme = tvNeedWatchTheme;
    this.tvRssi = tvRssi;
    this.tvSmallBatchUpgrade = tvSmallBatchUpgrade;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBluetoothDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBluetoothDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the LinearLayout root for bind rather than the
    // parent; the addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_bluetooth_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBluetoothDeviceBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the ID of the first missing view.
    int id;
    // id is set before each of the eight lookups, so after a break it holds exactly the missing
    // view's ID; if tv_rssi and tv_version are both absent, the block breaks at tv_rssi and the
    // message names only tv_rssi.
    missingId: {
      id = R.id.tv_battery;
      // The lookup searches under the given root by ID; a view with this ID that is not a TextView
      // throws ClassCastException at the assignment.
      TextView tvBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvBattery == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_device_type;
      TextView tvDeviceType = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceType == null) {
        break missingId;
      }

      id = R.id.tv_mac_address;
      TextView tvMacAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvMacAddress == null) {
        break missingId;
      }

      id = R.id.tv_need_watch_theme;
      TextView tvNeedWatchTheme = ViewBindings.findChildViewById(rootView, id);
      if (tvNeedWatchTheme == null) {
        break missingId;
      }

      id = R.id.tv_rssi;
      TextView tvRssi = ViewBindings.findChildViewById(rootView, id);
      if (tvRssi == null) {
        break missingId;
      }

      id = R.id.tv_small_batch_upgrade;
      TextView tvSmallBatchUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (tvSmallBatchUpgrade == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Execution gets here only when all eight children were found; the cast of the root to
      // LinearLayout comes last, so a missing child is reported before a wrong root type.
      return new ItemBluetoothDeviceBinding((LinearLayout) rootView, tvBattery, tvDeviceName,
          tvDeviceType, tvMacAddress, tvNeedWatchTheme, tvRssi, tvSmallBatchUpgrade, tvVersion);
    }
    // Builds the message from the resource name of the ID left in id, then throws a
    // NullPointerException instead of returning a partly filled holder.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
