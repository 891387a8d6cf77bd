/*
 * Backs the RecyclerView of scanned devices and treats the MAC address as a device's identity.
 * Scan results arrive one at a time through addOrUpdateDevice, which updates a matching row in
 * place. They can also arrive in bulk through submitList or updateDevices, and updateDevices drops
 * repeated MACs first. Each holder receives the connect callback at the moment it is created.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.fenrozo.smartwatch.app.base.adapter.BaseAdapter
import com.fenrozo.smartwatch.app.bluetooth.BluetoothDeviceItem
import com.fenrozo.smartwatch.app.databinding.ItemDeviceBinding

/**
 * 蓝牙设备扫描列表适配器
 */
class DeviceScanAdapter :
    BaseAdapter<BluetoothDeviceItem, DeviceScanAdapter.DeviceScanViewHolder>() {

    /**
     * 连接按钮点击回调
     */
    private var onConnectClickListener: ((BluetoothDeviceItem, Int) -> Unit)? = null

    /**
     * 设置连接按钮点击监听器
     */
    fun setOnConnectClickListener(listener: (BluetoothDeviceItem, Int) -> Unit) {
        // Holders copy this callback in onCreateViewHolder, so it must be set before rows are
        // created; holders that already exist keep the old value.
        this.onConnectClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceScanViewHolder {
        val binding = ItemDeviceBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return DeviceScanViewHolder(binding, onConnectClickListener)
    }

    /**
     * 添加或更新设备
     */
    fun addOrUpdateDevice(device: BluetoothDeviceItem) {
        // indexOfFirst gives -1 when no listed device has this MAC, which selects the add branch.
        val existingIndex = getData().indexOfFirst { it.macAddress == device.macAddress }
        if (existingIndex != -1) {
            // 更新已存在的设备
            updateItem(existingIndex, device)
        } else {
            // 添加新设备
            addItem(device)
        }
    }

    /**
     * 清空并替换为新的设备列表
     */
    fun submitList(devices: List<BluetoothDeviceItem>?): List<BluetoothDeviceItem>? {
        // A null list leaves the data as it is; otherwise the range from 0 to the new size is
        // reported as changed.
        devices?.let {
            clear()
            addItems(it)
            notifyItemRangeChanged(0, it.size)
        }
        return devices
    }

    /**
     * 更新设备列表并去重
     */
    fun updateDevices(devices: List<BluetoothDeviceItem>) {
        val seen = mutableSetOf<String>()
        // Set.add returns false for a MAC already seen, so only the first device per MAC is kept:
        // [A(aa), B(bb), C(aa)] becomes [A, B].
        val uniqueDevices = devices.filter { seen.add(it.macAddress) }
        setData(uniqueDevices)
    }

    /**
     * 设备扫描列表 ViewHolder
     */
    class DeviceScanViewHolder(
        private val binding: ItemDeviceBinding,
        private val onConnectClickListener: ((BluetoothDeviceItem, Int) -> Unit)?
    ) : BaseViewHolder<BluetoothDeviceItem>(binding.root) {

        /**
         * Empty device names are shown as "Unknown Device".
         */
        override fun bind(item: BluetoothDeviceItem, position: Int) {
            // The signal text strips an "RSSI:" prefix and a " dBm" suffix only when they are
            // present; a plain value such as -60 passes through as "-60".
            binding.apply {
                // 显示设备名称
                tvDeviceName.text = if (item.deviceName.isNotEmpty()) item.deviceName else "Unknown Device"
                
                // 显示 MAC 地址
                tvDeviceInfo.text = item.macAddress
                
                // 显示信号强度
                tvDeviceSignal.text = item.rssi.toString().substringAfter("RSSI:").substringBefore(" dBm")

                // 连接按钮点击事件
                btnConnect.setOnClickListener {
                    // Reports the position captured when this row was bound, not one read again at
                    // click time.
                    onConnectClickListener?.invoke(item, position)
                }
            }
        }
    }
}
