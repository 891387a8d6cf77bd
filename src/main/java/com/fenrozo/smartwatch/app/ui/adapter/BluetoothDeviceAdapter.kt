/*
 * Binds scanned Bluetooth devices into a plain list view, one row at a time. getView reuses a
 * recycled row when one is given and fills in the name, MAC and RSSI. When the item carries
 * deviceInfo, it also fills in version, battery, flags and type. It then attaches a click handler
 * that reports the row's item to onItemClick. submitList replaces the whole content in one call.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.bluetooth.BluetoothDeviceItem
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * Resource id 0 is passed because getView inflates its own row layout and never relies on the
 * ArrayAdapter default.
 */
class BluetoothDeviceAdapter(context: Context) : ArrayAdapter<BluetoothDeviceItem>(context, 0) {
    
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    
    /**
     * Set by the caller; while it is null, row taps do nothing.
     */
    var onItemClick: ((BluetoothDeviceItem) -> Unit)? = null
    
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled convertView already holds the row layout, so inflation happens only for rows
        // that are new.
        val view = convertView
            ?: layoutInflater.inflate(R.layout.item_bluetooth_device, parent, false)
        
        val item = getItem(position)
        
        val tvDeviceName = view.findViewById<TextView>(R.id.tv_device_name)
        val tvMacAddress = view.findViewById<TextView>(R.id.tv_mac_address)
        val tvRssi = view.findViewById<TextView>(R.id.tv_rssi)
        val tvVersion = view.findViewById<TextView>(R.id.tv_version)
        val tvBattery = view.findViewById<TextView>(R.id.tv_battery)
        val tvSmallBatchUpgrade = view.findViewById<TextView>(R.id.tv_small_batch_upgrade)
        val tvNeedWatchTheme = view.findViewById<TextView>(R.id.tv_need_watch_theme)
        val tvDeviceType = view.findViewById<TextView>(R.id.tv_device_type)
        
        item?.let {
            tvDeviceName.text = it.deviceName
            tvMacAddress.text = it.macAddress
            // For example, an rssi of -60 is shown as "RSSI: -60 dBm".
            tvRssi.text = "RSSI: ${it.rssi} dBm"
            
            it.deviceInfo?.let { info ->
                tvVersion.text = "Version: ${info.version}"
                tvBattery.text = "Battery: ${info.battery}%"
                tvSmallBatchUpgrade.text = "Small Batch Upgrade: ${info.isSmallBatchUpgrade}"
                tvNeedWatchTheme.text = "Need Watch Theme: ${info.isNeedWatchTheme}"
                tvDeviceType.text = "Device Type: ${info.deviceType}"
            } ?: run {
                tvVersion.text = "Version: --"
                tvBattery.text = "Battery: --%"
                tvSmallBatchUpgrade.text = "Small Batch Upgrade: --"
                tvNeedWatchTheme.text = "Need Watch Theme: --"
                tvDeviceType.text = "Device Type: --"
            }
            // Serializes the whole item to JSON on every row bind.
            AppLog.d(
                tag = "BluetoothDeviceAdapter",
                msg = "onBindViewHolder: ${GsonUtils.toJson(it)}"
            )
        }

        // Replaced on each bind, so a reused row reports the item it shows now, not the one it
        // showed before.
        view.setOnClickListener { item?.let { onItemClick?.invoke(it) } }

        
        return view
    }

    /**
     * A null list leaves the current rows untouched, and the argument is returned either way.
     */
    fun submitList(devices: MutableList<BluetoothDeviceItem>?): MutableList<BluetoothDeviceItem>? {
        devices?.let {
            clear()
            addAll(it)
            notifyDataSetChanged()
        }
        return devices
    }


}
