/*
 * Backs a list of discovered Bluetooth devices. addDevice adds each device only once to a single
 * list, and the BaseAdapter callbacks read that same list by position to build rows showing the
 * device name and address. addDevice and clear do not call notifyDataSetChanged, so the caller
 * must do so after changing the list.
 */
package com.telrolin.telrolin_ota;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
    private ArrayList<BluetoothDevice> devices;
    private LayoutInflater inflater;

    public DeviceListAdapter(LayoutInflater mInflater) {
        super();
        this.devices = new ArrayList<BluetoothDevice>();
        this.inflater = mInflater;
    }

    public void addDevice(BluetoothDevice device) {
        // Duplicates are skipped using the list's equals-based contains, so a device reported
        // again during a scan adds no second row.
        if (!devices.contains(device)) {
            devices.add(device);
        }
    }
    public void clear() {
        devices.clear();
    }

    public BluetoothDevice getDevice(int position) {
        BluetoothDevice btDevice = null;
        // A position at or past the end yields null instead of throwing; with three devices,
        // position 3 returns null.
        if (devices.size() > position) {
            btDevice = devices.get(position);
        }
        return btDevice;
    }

    /**
     * Returns the live list itself, so changes the caller makes to it show up in the adapter.
     */
    public ArrayList<BluetoothDevice> getLeDevices() {
        return devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder btViewHolder;

        // Rows are recycled. A new row is inflated once and its two TextViews are cached in a
        // ViewHolder tag, so reused rows skip the lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_device, null);
            btViewHolder = new ViewHolder();
            btViewHolder.deviceAddress = (TextView) view.findViewById(R.id.device_address);
            btViewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
            view.setTag(btViewHolder);
        } else {
            btViewHolder = (ViewHolder) view.getTag();
        }
        BluetoothDevice btDevice = devices.get(i);
        String deviceName = btDevice.getName();
        // A null or empty name falls back to the unknown_device string resource.
        if (deviceName != null && deviceName.length() > 0) {
            btViewHolder.deviceName.setText(deviceName);
        } else {
            btViewHolder.deviceName.setText(R.string.unknown_device);
        }
        btViewHolder.deviceAddress.setText(btDevice.getAddress());
        return view;
    }

    private class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
    }
}
