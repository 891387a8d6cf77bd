/*
 * Shows bound Bluetooth devices one per row, with name, MAC address, type icon, an active tag or a
 * switch button, connection status and battery state. On each bind, a view holder starts a
 * coroutine in the context's lifecycle scope. It collects GadgetsBleManager's current-device flow
 * and redraws the row on every emission, reading per-MAC battery and charging values from two maps
 * the adapter owns. Those maps are seeded at construction from saved preferences and updated by
 * updateBatteryLevel, which also refreshes only the matching row; the holder fills gaps from its
 * view model or through a throttled battery read. A receiver registered in init rebinds every row
 * when the Bluetooth adapter state changes, and the owner must call unregisterReceiver to remove
 * it.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.BluetoothDevice
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.adapter.BaseAdapter
import com.fenrozo.smartwatch.app.databinding.ItemBoundDeviceBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.viewmodels.DeviceManagementViewModel
import com.fenrozo.smartwatch.app.utils.BleUtils
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.RegisterReceiverHelper
import com.fenrozo.smartwatch.app.utils.UIHelper
import com.fenrozo.smartwatch.app.view.RectangleAnimationView
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Description: 设备管理RecyclerView适配器
 */
class DeviceManagementAdapter(private val context: Context) : 
    BaseAdapter<BluetoothDevice, DeviceManagementAdapter.DeviceManagementViewHolder>() {
    
    /**
     * Unbind and switch callbacks get the row's device and the position passed to bind. That
     * position is captured at bind time and is not re-read when the click happens.
     */
    var onUnbindClickListener: ((BluetoothDevice, Int) -> Unit)? = null
    var onSwitchClickListener: ((BluetoothDevice, Int) -> Unit)? = null
    var onDeviceClickListener: ((BluetoothDevice) -> Unit)? = null
    /**
     * Overwritten with a new instance in every onCreateViewHolder call, so updateBatteryLevel only
     * reaches the view model of the most recently created holder.
     */
    var deviceManagementViewModel: DeviceManagementViewModel? = null
    // 缓存每个设备的电池电量和充电状态 key = macAddress
    var batteryMap: MutableMap<String, Int> = ConcurrentHashMap()
    /**
     * Keys are stored exactly as passed in. Holders look them up case-insensitively by scanning
     * entries, while updateBatteryLevel reads and writes by exact key.
     */
    var isChargingMap: MutableMap<String, Boolean> = ConcurrentHashMap()
    
    // 记录每个设备最后一次主动获取电池电量的时间，用于限流
    private val lastRequestTimeMap: MutableMap<String, Long> = ConcurrentHashMap()
    
    // 生命周期所有者，用于Flow收集
    var lifecycleOwner: LifecycleOwner? = context as LifecycleOwner
    
    /**
     * The row view; one instance is reused across bind calls for different devices as the list
     * scrolls.
     */
    class DeviceManagementViewHolder(
        private val binding: ItemBoundDeviceBinding,
        val adapter: DeviceManagementAdapter,
        var deviceManagementViewModel: DeviceManagementViewModel?
    ) : BaseAdapter.BaseViewHolder<BluetoothDevice>(binding.root) {
        
        // 持有 lifecycleOwner，用于分发协程到主线程
        private val lifecycleOwner: LifecycleOwner? = adapter.lifecycleOwner
        /**
         * The running flow collection for this holder, kept so the next bind can cancel it before
         * starting a new one for a different device.
         */
        private var collectJob: Job? = null
        
        private val animationView: RectangleAnimationView = binding.deviceManagementRectangleAnimationView
        
        /**
         * Fills the static fields and pre-sets the active tag from the saved MAC, so the row shows
         * something before the first flow emission; observeDeviceState then overrides this with
         * the connected device.
         */
        override fun bind(item: BluetoothDevice, position: Int) {
            binding.deviceManagementName.text = item.deviceName
            binding.tvMacAddress.text = item.macAddress

            // 判断是否为当前激活的设备
            val currentMac = MySPUtils.getDeviceMac()
            // A null saved MAC never equals a device address, so every row then shows the switch
            // button.
            val isActiveDevice = item.macAddress.equals(currentMac, ignoreCase = true)
            
            // 根据设备类型设置图标
            when (item.deviceType) {
                // Device types other than 0, 1 and 2 leave the icon unchanged, so a recycled row
                // keeps the icon it showed before.
                0 -> {
                    binding.homeDeviceGlassesIcon.setBackgroundResource(R.drawable.watch_icon)
                }
                1 -> {
                    binding.homeDeviceGlassesIcon.setBackgroundResource(SkinManager.img(R.mipmap.home_device_glasses))
                }
                2 -> {
                    binding.homeDeviceGlassesIcon.setBackgroundResource(SkinManager.img(R.mipmap.home_device_speaker))
                }
            }
            
            // 初始化动画视图
            setupAnimation()
            
            // 设置按钮
            binding.tvActiveTag.visibility = if (isActiveDevice) View.VISIBLE else View.GONE
            binding.btnSwitch.visibility = if (!isActiveDevice) View.VISIBLE else View.GONE
            
            // 监听当前设备变化，刷新连接与电量状态
            observeDeviceState(item, isActiveDevice)
            
            // 点击事件
            binding.btnUnbind.setOnClickListener {
                adapter.onUnbindClickListener?.invoke(item, position)
            }
            
            binding.btnSwitch.setOnClickListener {
                adapter.onSwitchClickListener?.invoke(item, position)
            }
            
            binding.root.setOnClickListener {
                adapter.onDeviceClickListener?.invoke(item)
            }
        }
        
        /**
         * 设置动画参数
         */
        private fun setupAnimation() {
            // Configures five rectangles rising bottom to top over 3000 ms in the skin's primary
            // text colour; showChargingAnimation starts them later.
            animationView.setAnimationMode(RectangleAnimationView.AnimationMode.BOTTOM_TO_TOP)
            animationView.setAnimationColor(SkinManager.resolveColor(binding.root.context, R.attr.skinTextPrimary))
            animationView.setAnimationDuration(3000L)
            animationView.setMaxRectangles(5)
            animationView.setCornerRadius(5f)
            animationView.setRectangleSpacing(0f)
            // 不在这里启动动画，等待数据加载完成后再决定
        }
        
        /**
         * 使用 GadgetsBleManager 的 Flow 监听设备状态/电量变化
         */
        private fun observeDeviceState(boundDevice: BluetoothDevice, isActiveDevice: Boolean) {
            // Cancelling first ensures a recycled holder stops redrawing for the device it showed
            // before.
            collectJob?.cancel()
            // With no lifecycle owner nothing is launched and collectJob stays null, so the row
            // keeps only what bind set. Otherwise the coroutine lives until the next bind or until
            // the owner's scope ends.
            collectJob = lifecycleOwner?.lifecycleScope?.launch {
                // Each emission redraws the whole row, including emissions that concern other
                // devices.
                GadgetsBleManager.getCurrentDeviceFlow().collect { connectedDevice ->
                    // 优先使用已连接设备MAC地址，确保按钮状态与实际连接一致
                    val effectiveMac = connectedDevice?.macAddress ?: MySPUtils.getDeviceMac()
                    val actuallyActive = boundDevice.macAddress.equals(effectiveMac, ignoreCase = true)
                    binding.tvActiveTag.visibility = if (actuallyActive) View.VISIBLE else View.GONE
                    binding.btnSwitch.visibility = if (actuallyActive) View.GONE else View.VISIBLE

                    // 先检查蓝牙是否开启
                    if (BleUtils.isEnable()) {
                        // 蓝牙已开启，检查设备连接状态
                        val isDeviceConnected = GadgetsBleManager.isDeviceConnected(boundDevice.macAddress)

                        // 更新连接状态
                        binding.deviceManagementConnectionStatus.setText(
                            if (isDeviceConnected) UIHelper.getString(R.string.connected)
                            else UIHelper.getString(R.string.not_connected)
                        )
                        // Filled Bluetooth icon when connected, the alternate icon otherwise.
                        binding.homeDeviceBluetoothBtn.setImageResource(
                            SkinManager.img(if (isDeviceConnected) R.mipmap.home_bt else R.mipmap.home_bt_01)
                        )

                        // The battery and charging lookups below match map keys ignoring case, so
                        // a key written in different letter case still applies to this row.
                        if (isDeviceConnected) {
                            // 从 adapter 的 map 中获取该设备独立的电池信息
                            var batteryValue = adapter.batteryMap.entries
                                .firstOrNull { it.key.equals(boundDevice.macAddress, ignoreCase = true) }?.value
                            var isCharging = adapter.isChargingMap.entries
                                .firstOrNull { it.key.equals(boundDevice.macAddress, ignoreCase = true) }?.value

                            // 如果是当前激活的设备，缺少缓存时使用全局电池数据
                            if (actuallyActive) {
                                // The fallback values read below are whatever the view model holds
                                // right after these calls.
                                deviceManagementViewModel?.loadChargingStatus()
                                deviceManagementViewModel?.loadBatteryLevel()

                                if (batteryValue == null) {
                                    // Falls back to 0 when there is no view model or no value.
                                    // Only a positive level is cached, so 0 keeps meaning unknown
                                    // and the lookup is retried on the next emission.
                                    batteryValue = deviceManagementViewModel?.batteryLevel?.value ?: 0
                                    // 保存到 adapter 的 map 中，方便下次使用
                                    if (batteryValue > 0) {
                                        adapter.batteryMap[boundDevice.macAddress] = batteryValue
                                    }
                                }
                                if (isCharging == null) {
                                    // The charging flag is cached even when false, so later
                                    // emissions skip this fallback for the device.
                                    isCharging = deviceManagementViewModel?.isCharging?.value == true
                                    adapter.isChargingMap[boundDevice.macAddress] = isCharging
                                }
                            } else {
                                // A connected, non-active device with nothing cached shows as 0
                                // and not charging, which leads to the battery request below.
                                if (batteryValue == null) {
                                    batteryValue = 0
                                }
                                if (isCharging == null) {
                                    isCharging = false
                                }
                            }

                            // 更新电池显示 - 使用该设备独立的电池信息
                            updateBatteryDisplay(batteryValue, isCharging == true, boundDevice)
                            // A known level (above 0) is shown; an unknown one leaves the label
                            // empty.
                            binding.tvBatteryLevel.text = if (batteryValue > 0) "$batteryValue%" else ""
                            // An empty label means the level was 0 or below, that is unknown. For
                            // example, a connected non-active device with no cache gets 0, an
                            // empty label, and a call to requestBatteryLevel, which throttles
                            // repeats per MAC.
                            val batteryText = binding.tvBatteryLevel.text?.toString() ?: ""
                            if (batteryText.isEmpty()) {
                                requestBatteryLevel(boundDevice.macAddress)
                            }
                        } else {
                            // 蓝牙已开启但设备未连接
                            binding.deviceManagementConnectionStatus.setText(
                                UIHelper.getString(R.string.not_connected)
                            )
                            // Disconnected while Bluetooth is on: empty battery icon, no label,
                            // and the charging marker and animation are hidden.
                            binding.deviceManagementBattery.setImageResource(SkinManager.img(R.mipmap.home_battery0))
                            binding.tvBatteryLevel.text = ""
                            binding.deviceManagementRectangleAnimationView.visibility = View.GONE
                            binding.deviceManagementBatteryCharge.visibility = View.GONE
                            // Stopped as well as hidden so a row recycled from a charging device
                            // does not keep animating.
                            binding.deviceManagementRectangleAnimationView.stopAnimation()
                        }
                    } else {
                        // 蓝牙未开启
                        binding.deviceManagementConnectionStatus.setText(
                            UIHelper.getString(R.string.bluetooth_not_enabled)
                        )
                        // Bluetooth off: same battery reset as the disconnected case, plus the
                        // alternate Bluetooth icon. The level label is left as it was.
                        binding.deviceManagementBattery.setImageResource(SkinManager.img(R.mipmap.home_battery0))
                        binding.homeDeviceBluetoothBtn.setImageResource(SkinManager.img(R.mipmap.home_bt_01))
                        binding.deviceManagementRectangleAnimationView.visibility = View.GONE
                        binding.deviceManagementBatteryCharge.visibility = View.GONE
                        binding.deviceManagementRectangleAnimationView.stopAnimation()
                    }
                }
            }
        }
        
        /**
         * 从设备主动请求电池电量，带限流保护
         * 同一个设备 30 秒内只请求一次
         */
        private fun requestBatteryLevel(macAddress: String) {
            // An empty MAC logs a warning and returns without recording a request time.
            if (macAddress.isEmpty()) {
                AppLog.w("DeviceManagementAdapter", "MAC\u5730\u5740\u4e3a\u7a7a\uff0c\u65e0\u6cd5\u8bf7\u6c42\u7535\u6c60\u7535\u91cf")
                return
            }
            
            val currentTime = System.currentTimeMillis()
            // A MAC with no entry counts as last requested at time 0, so its first request always
            // passes.
            val lastRequestTime = adapter.lastRequestTimeMap[macAddress] ?: 0L
            
            // 限流：检查上次请求时间，如果不足 30 秒则跳过
            if (currentTime - lastRequestTime < 30000) {
                // Example: last request at 100000 ms and now 125000 ms gives 25000 < 30000, so it
                // is skipped; at 130000 ms it goes through.
                return
            }
            
            // 更新请求时间
            adapter.lastRequestTimeMap[macAddress] = currentTime
            
            // The timestamp is stored before the read, so a read that throws still blocks retries
            // for that MAC for 30 seconds.
            AppLog.i("DeviceManagementAdapter", "主动请求设备电池电量: $macAddress")
            
            // 使用 BleDeviceManager 请求电池电量
            try {
                BleDeviceManager.readDataBatteryFromDevice(macAddress)
            } catch (e: Exception) {
                // Any exception from the read is logged and swallowed, so a failed request never
                // breaks the flow collection.
                AppLog.e("DeviceManagementAdapter", "请求电池电量失败: ${e.message}")
            }
        }
        
        /**
         * 显示充满电状态：电池图标显示满格，不显示充电动画
         */
        private fun showFullBattery() {
            // Charging at 100 or more: full icon with the charge marker, and the animation stopped
            // and hidden.
            binding.deviceManagementBattery.setImageResource(SkinManager.img(R.mipmap.home_battery4))
            binding.deviceManagementBatteryCharge.visibility = View.VISIBLE
            binding.deviceManagementRectangleAnimationView.stopAnimation()
            binding.deviceManagementRectangleAnimationView.visibility = View.GONE
        }
        
        /**
         * 重置电池指示为未充电状态
         */
        private fun resetBatteryIndicator() {
            // Clears every charging indicator and leaves the battery icon as set by the caller.
            binding.deviceManagementRectangleAnimationView.stopAnimation()
            binding.deviceManagementRectangleAnimationView.visibility = View.GONE
            binding.deviceManagementBatteryCharge.visibility = View.GONE
        }
        
        /**
         * 根据电量设置电池图标
         */
        private fun setBatteryIcon(batteryValue: Int) {
            // Buckets of twenty: 20 maps to battery0, 21 to battery1, 100 to battery4. Negative
            // values and values above 100 fall to the empty icon.
            val batteryIcon = when {
                batteryValue in 0..20 -> SkinManager.img(R.mipmap.home_battery0)
                batteryValue in 21..40 -> SkinManager.img(R.mipmap.home_battery1)
                batteryValue in 41..60 -> SkinManager.img(R.mipmap.home_battery2)
                batteryValue in 61..80 -> SkinManager.img(R.mipmap.home_battery3)
                batteryValue in 81..100 -> SkinManager.img(R.mipmap.home_battery4)
                else -> SkinManager.img(R.mipmap.home_battery0)
            }
            binding.deviceManagementBattery.setImageResource(batteryIcon)
        }
        
        /**
         * 显示充电动画状态
         */
        private fun showChargingAnimation() {
            // An empty icon is drawn under the rising rectangles, so the animation itself shows
            // the charge filling.
            binding.deviceManagementBattery.setImageResource(SkinManager.img(R.mipmap.home_battery0))
            binding.deviceManagementRectangleAnimationView.visibility = View.VISIBLE
            binding.deviceManagementBatteryCharge.visibility = View.VISIBLE
            binding.deviceManagementRectangleAnimationView.startAnimation()
        }
        
        /**
         * 更新电池显示
         * @param batteryValue 电池电量 (0-100)
         * @param isChargingValue 是否正在充电
         * @param item 设备对象
         */
        private fun updateBatteryDisplay(batteryValue: Int, isChargingValue: Boolean, item: BluetoothDevice) {
            // 使用 GadgetsBleManager 判断设备是否连接
            val connected = GadgetsBleManager.isDeviceConnected(item.macAddress)
            // Connection is checked again here. A device that dropped after the check in
            // observeDeviceState gets the empty icon and no charging indicators.
            if (connected) {
                // 设备已连接，显示实际电池电量
                when {
                    // Example: charging at 99 starts the animation; charging at 100 shows the full
                    // battery instead.
                    isChargingValue -> {
                        // 设备正在充电
                        if (batteryValue < 100) {
                            showChargingAnimation()
                        } else {
                            // 充电完成，显示满格电池，不显示充电动画
                            showFullBattery()
                        }
                    }
                    else -> {
                        setBatteryIcon(batteryValue)
                        resetBatteryIndicator()
                    }
                }
            } else {
                // 设备未连接，显示空电池
                binding.deviceManagementBattery.setImageResource(SkinManager.img(R.mipmap.home_battery0))
                resetBatteryIndicator()
            }
        }
    }
    
    /**
     * Each holder gets its own new view model, which also replaces the adapter-level field.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceManagementViewHolder {
        val binding = ItemBoundDeviceBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        deviceManagementViewModel = DeviceManagementViewModel()
        return DeviceManagementViewHolder(binding, this, deviceManagementViewModel)
    }
    
    /**
     * 蓝牙状态广播接收器
     */
    private val bluetoothReceiver = object : BroadcastReceiver() {
        // Suppressed because a Bluetooth state change can alter every row, so the whole list is
        // redrawn.
        @SuppressLint("NotifyDataSetChanged")
        override fun onReceive(context: Context?, intent: Intent?) {
            // Rebinding calls observeDeviceState again for each bound row, restarting its
            // collection so the new Bluetooth state is read.
            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // 刷新所有itemView以更新连接状态（视图会自己获取当前状态）
                notifyDataSetChanged()
            }
        }
    }
    
    /**
     * Properties are initialized in declaration order, so bluetoothReceiver and the maps already
     * exist when this block registers the receiver and seeds the maps.
     */
    init {
        // 注册蓝牙状态监听
        RegisterReceiverHelper.registerReceiver(
            context,
            bluetoothReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )

        // 初始化时加载已保存的设备电池状态（立即显示）
        loadSavedDeviceState()

        // Calls the same device callback as the root view click set in bind.
        setOnItemClickListener(object : BaseAdapter.OnItemClickListener<BluetoothDevice> {
            override fun onItemClick(item: BluetoothDevice, position: Int, view: View) {
                onDeviceClickListener?.invoke(item)
            }
        })
    }

    /**
     * 加载已保存的设备状态（立即显示）
     */
    private fun loadSavedDeviceState() {
        // Requires getDeviceMac to return non-null here; a null value throws during adapter
        // construction.
        val savedMac = MySPUtils.getDeviceMac()!!
        if (savedMac.isNotEmpty()) {
            // 从 SharedPreferences 读取已保存的电池状态
            val savedBattery = MySPUtils.getBattery()
            // As in the holder, only a positive saved level is cached. The saved charging flag is
            // always stored for the saved MAC.
            if (savedBattery > 0) {
                batteryMap[savedMac] = savedBattery
            }

            val savedCharging = MySPUtils.isCharging()
            isChargingMap[savedMac] = savedCharging
        }
    }
    
    /**
     * 注销广播
     */
    fun unregisterReceiver() {
        // Unregisters from the same context used for registration in init; the owner is expected
        // to call it once when the list goes away.
        context.unregisterReceiver(bluetoothReceiver)
    }
    
    /**
     * 更新电池电量
     * 同时更新 map 并刷新对应的 item，确保数据正确关联到对应设备
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateBatteryLevel(macAddress: String, batteryLevel: Int, isCharging: Boolean) {

        // Logs only the level; the MAC and charging flag are not included.
        AppLog.i("TAG", "updateBatteryLevel:  $batteryLevel")
        // 更新 map 并检查是否发生变化
        val oldBattery = batteryMap[macAddress]
        val oldCharging = isChargingMap[macAddress]
        // A first report for a MAC finds null old values and always counts as changed. With
        // 50/false cached, a repeat 50/false does nothing, while 51/false updates the maps and the
        // row.
        val changed = oldBattery != batteryLevel || oldCharging != isCharging
        
        if (changed) {
            batteryMap[macAddress] = batteryLevel
            isChargingMap[macAddress] = isCharging

            // 更新 ViewModel 封装的电量和充电状态
            deviceManagementViewModel?.setChargingStatusToCache(isCharging)
            deviceManagementViewModel?.setBatteryLevelToCache(batteryLevel)

            // 找到对应的 item 位置，直接刷新该 item
            val targetPosition = data.indexOfFirst { it.macAddress.equals(macAddress, ignoreCase = true) }
            if (targetPosition >= 0) {
                // Rebinding that row restarts its flow collection, which reads the new values from
                // the maps.
                notifyItemChanged(targetPosition)
            }
        }
    }

    companion object
}
