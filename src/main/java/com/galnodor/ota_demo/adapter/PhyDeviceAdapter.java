/*
 * Lists devices with signal strength, name and MAC address, and marks selected ones with a check
 * icon. Selection is not changed here. Taps on a row's item_device view go to the optional click
 * listener with the current adapter position, and the caller updates isSelect and refreshes the
 * adapter.
 */
package com.galnodor.ota_demo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnodor.ota_demo.R;
import com.galnodor.otalib.model.PhyDevice;

import java.util.List;
import java.util.Locale;

public class PhyDeviceAdapter extends RecyclerView.Adapter<PhyDeviceAdapter.PhyDeviceViewHolder> {
    private Context context;
    private List<PhyDevice> devices;
    private OnItemClickListener itemClickListener;
    public PhyDeviceAdapter(Context context, List<PhyDevice> devices) {
        this.devices = devices;
        this.context = context;
    }

    @NonNull
    @Override
    public PhyDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated with the context given to the constructor, not the parent's context,
        // so that context's theme styles them.
        View view = LayoutInflater.from(context).inflate(R.layout.item_phy_device_list, null);
        PhyDeviceViewHolder holder = new PhyDeviceViewHolder(view);
        // The listener is attached to the inner item_device view rather than itemView, so only
        // that area reacts to taps. The listener field is read when a tap fires, so setting it
        // after rows are created still works.
        holder.deviceItem.setOnClickListener(v -> {
            if (itemClickListener != null) {
                int position = holder.getAdapterPosition();
                itemClickListener.onItemClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PhyDeviceViewHolder holder, int position) {
        PhyDevice phyDevice = devices.get(position);
        int rssi = phyDevice.getRssi();
        // Formats the integer in the default locale; for example, an RSSI of -67 shows as "-67
        // dBm".
        holder.rssiText.setText(String.format(Locale.getDefault(), "%d dBm", rssi));

        holder.deviceName.setText(phyDevice.getRealName());
        holder.deviceAddress.setText(phyDevice.getMacAddress());
        // GONE rather than INVISIBLE, so the icon takes no space on unselected rows.
        holder.checkIcon.setVisibility(phyDevice.isSelect()?View.VISIBLE:View.GONE);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class PhyDeviceViewHolder extends RecyclerView.ViewHolder{

        public ImageView rssiIcon;
        public TextView rssiText;
        public TextView deviceName;
        public TextView deviceAddress;
        public ImageView checkIcon;
        public View deviceItem;
        public PhyDeviceViewHolder(View itemView) {
            super(itemView);
            rssiIcon = itemView.findViewById(R.id.iv_rssi);
            rssiText = itemView.findViewById(R.id.tv_rssi);
            deviceName = itemView.findViewById(R.id.tv_device_name);
            deviceAddress = itemView.findViewById(R.id.tv_device_address);
            checkIcon = itemView.findViewById(R.id.iv_check);
            deviceItem = itemView.findViewById(R.id.item_device);
        }
    }

}
