/*
 * Backs a ListView of scanned Bluetooth devices, keeping them in the order they were first added
 * and showing each as a name row and an address row. Neither addDevice nor clear notifies the
 * view, so callers must call notifyDataSetChanged afterwards for the list to redraw.
 */
package yqy.yichip.ota3genbandupgrade.updates;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import yqy.yichip.ota3genbandupgrade.R;

public class DeviceListAdapter extends BaseAdapter {

    private ArrayList<BluetoothDevice> devices;

    private LayoutInflater inflater;

    public DeviceListAdapter(LayoutInflater inflater) {
        super();
        devices = new ArrayList<>();
        this.inflater = inflater;
    }

    public void addDevice(BluetoothDevice device) {
        // Duplicates are detected with equals, so a device reported again by a repeated scan is
        // kept once.
        if (!devices.contains(device)) {
            devices.add(device);
        }
    }

    public BluetoothDevice getDevice(int position) {
        // A position past the end gives null rather than an exception, unlike getItem; a negative
        // position still throws.
        if (devices.size() > position) {
            return devices.get(position);
        }
        return null;
    }

    public void clear() {
        devices.clear();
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

    public ArrayList<BluetoothDevice> getLeDevices() {
        // Returns the adapter's own list, so changes made through it alter what the adapter shows.
        return devices;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_device, null);
            viewHolder = new ViewHolder();
            viewHolder.addressView = (TextView) view.findViewById(R.id.device_address);
            viewHolder.nameView = (TextView) view.findViewById(R.id.device_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        BluetoothDevice device = devices.get(position);
        final String deviceName = device.getName();
        if (deviceName != null && deviceName.length() > 0) {
            viewHolder.nameView.setText(deviceName);
        } else {
            viewHolder.nameView.setText("unkown");
        }

        viewHolder.addressView.setText(device.getAddress());

        return view;
    }

    private class ViewHolder {
        TextView nameView;
        TextView addressView;
    }
}
