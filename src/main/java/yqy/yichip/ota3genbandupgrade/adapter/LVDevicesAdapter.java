/*
 * Backs a list view of scanned Bluetooth devices, one row per device showing its name, address and
 * signal value. Callers either replace the whole list with addAllDevice or append one device at a
 * time with addDevice, which skips a device whose name and address match a listed one. Each of
 * these, and clear, calls notifyDataSetChanged so the view redraws. getView reuses row views
 * through a ViewHolder kept in each row's tag.
 */
package yqy.yichip.ota3genbandupgrade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import yqy.yichip.ota3genbandupgrade.R;
import yqy.yichip.ota3genbandupgrade.model.ExpandBluetoothDevice;

public class LVDevicesAdapter extends BaseAdapter {
    private Context context;
    private List<ExpandBluetoothDevice> devices;

    public LVDevicesAdapter(Context context) {
        this.context = context;
        this.devices = new ArrayList<>();
    }


    /**
     * 判断设备表中是否包含某设备(判断 name+mac）
     */
    private boolean containsDevice(List<ExpandBluetoothDevice> bluetoothDevices, ExpandBluetoothDevice device) {
        for (ExpandBluetoothDevice dev : bluetoothDevices) {
            // TextUtils.equals counts two null names as equal, so two unnamed devices with one
            // address are one device, while a changed name makes the same address count as new.
            if (TextUtils.equals(dev.getBluetoothDevice().getName(), device.getBluetoothDevice().getName())
                    && TextUtils.equals(dev.getBluetoothDevice().getAddress(), device.getBluetoothDevice().getAddress()))
                return true;
        }
        return false;
    }


    public void addAllDevice(List<ExpandBluetoothDevice> devices) {
        if (this.devices == null) {
            return;
        }
        this.devices.clear();
        // No duplicate check here: the given list is copied in as it is.
        this.devices.addAll(devices);
        notifyDataSetChanged();
    }

    public void addDevice(ExpandBluetoothDevice device) {
        if (devices == null || device == null) {
            return;
        }
        // A repeat is dropped, not updated, so its row keeps the signal value from the first
        // report.
        if (!containsDevice(devices, device)) {
            devices.add(device);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (devices != null) {
            devices.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (devices == null)
            return 0;
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        if (devices == null)
            return null;
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when earlier rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflation and the three lookups happen only when there is no recycled row to reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_listview_device_item, null);
            viewHolder = new ViewHolder();
            viewHolder.name = convertView.findViewById(R.id.tv_device_name);
            viewHolder.address = convertView.findViewById(R.id.tv_device_address);
            viewHolder.rssi = convertView.findViewById(R.id.tv_device_rssi);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (devices.get(position).getBluetoothDevice().getName() == null)
            viewHolder.name.setText("NULL");
        else
            viewHolder.name.setText(devices.get(position).getBluetoothDevice().getName());
        viewHolder.address.setText(devices.get(position).getBluetoothDevice().getAddress());
        // The number is turned into text because setText with an int would read it as a string
        // resource id.
        viewHolder.rssi.setText(String.valueOf(devices.get(position).getRSI()));
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView address;
        TextView rssi;
    }
}
