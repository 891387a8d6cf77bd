/*
 * Shows each device in an upgrade batch with its name, MAC address and a status line, and has no
 * click handling. While a device is in the OnOTAUpgrade state and its progress is above zero, the
 * status line shows that progress as a whole percent. Otherwise it shows the device's OTA message.
 */
package com.galnodor.ota_demo.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnodor.ota_demo.R;
import com.galnodor.otalib.model.OTAType;
import com.galnodor.otalib.model.PhyDevice;

import java.util.List;

public class UpgradeDeviceAdapter extends  RecyclerView.Adapter<UpgradeDeviceAdapter.UpgradeDeviceViewHolder> {

    private List<PhyDevice> devices;

    public UpgradeDeviceAdapter(List<PhyDevice> devices) {
        this.devices = devices;
    }

    @NonNull
    @Override
    public UpgradeDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upgrade_device_plus_list, null);
        UpgradeDeviceViewHolder holder = new UpgradeDeviceViewHolder(view);
        return holder;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onBindViewHolder(@NonNull UpgradeDeviceViewHolder holder, int position) {
        PhyDevice phyDevice = devices.get(position);
        holder.deviceName.setText(phyDevice.getRealName());
        holder.deviceAddress.setText(phyDevice.getMacAddress());
        // Progress is shown only once it is positive, so at 0 during an upgrade the message
        // appears instead. For example, a progress of 42.7 is cast to 42 and shown as "42%", since
        // %% prints a literal percent sign.
        if(phyDevice.getOtaType() == OTAType.OnOTAUpgrade){
            if(phyDevice.getProcess() > 0){
                holder.statusText.setText(String.format("%s%%",(int) phyDevice.getProcess()));
                // Returning here keeps the message line below from overwriting the percentage.
                return;
            }
        }
        holder.statusText.setText(phyDevice.getOtaMsg());
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class UpgradeDeviceViewHolder extends RecyclerView.ViewHolder{
        TextView deviceName;
        TextView deviceAddress;
        TextView statusText;
        public UpgradeDeviceViewHolder(View view){
            super(view);
            deviceName = view.findViewById(R.id.tv_device_name);
            deviceAddress = view.findViewById(R.id.tv_device_address);
            statusText = view.findViewById(R.id.tv_status);
        }
    }
}
