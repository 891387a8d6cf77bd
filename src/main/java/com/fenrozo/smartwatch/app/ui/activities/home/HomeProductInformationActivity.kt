/*
 * Shows the connected watch's product details: model name, Bluetooth MAC, software version and
 * storage use. initData subscribes to three view-model LiveData streams, asks for the storage
 * figures, binds the product image to the current MAC and fills labels and placeholder values. The
 * software-version field is written by three paths: showDevice, showDeviceInfo and a
 * DeviceVersionEvent from onMessageEvents. Whichever of these runs last decides what is shown.
 * initListener lets a tap on any label, or on the version and storage values, toggle that text's
 * marquee.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import androidx.lifecycle.Observer
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.BluetoothDevice
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.DeviceInfo
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.DeviceVersionEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityHomeProductInformationBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.viewmodels.ProductionInformationViewModel
import com.fenrozo.smartwatch.app.utils.ProductImageScene
import com.fenrozo.smartwatch.app.utils.ProductImageUiHelper
import com.fenrozo.smartwatch.app.utils.TextUtils

class HomeProductInformationActivity : BaseMvvmActivity<ActivityHomeProductInformationBinding,ProductionInformationViewModel>(R.layout.activity_home_product_information) {

    /**
     * The three observers are attached before queryStorageSpace is called, and the storage result
     * comes back through storageSpace into showStorageSpace. The image helper gets a lambda, so
     * the MAC is read from BluetoothManager when the helper asks for it, not once here.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // 观察设备信息变化
        mViewModel.currentDevice.observe(this, Observer { device ->
            showDevice(device)
        })

        // 观察设备硬件信息（软件版本）
        mViewModel.currentDeviceInfo.observe(this, Observer { deviceInfo ->
            showDeviceInfo(deviceInfo)
        })

        // 观察设备存储空间信息（已用/总计/使用率）
        mViewModel.storageSpace.observe(this, Observer { storageData ->
            showStorageSpace(storageData)
        })

        // 查询设备存储空间
        mViewModel.queryStorageSpace()

        // 观察产品图片
        ProductImageUiHelper.observeSceneImage(
            this,
            mBinding.productImage,
            ProductImageScene.ProductInfo,
            { getCurrentMacAddress() },
            SkinManager.img(R.mipmap.home_rendering)
        )

        // 初始化文本标签
        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.deviceModelLabel,
            getString(R.string.deviceModel)
        )
        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.softwareVersionLabel,
            getString(R.string.softwareVersionNumber)
        )
        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.bluetoothMacLabel,
            getString(R.string.blueToothMacAddress)
        )
        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.storageLabel,
            getString(R.string.storageSpace)
        )
        
        // 初始化文本值
        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.softwareVersionValue,
            getString(R.string.query_storage_space_out)
        )
        // The storage value keeps this placeholder until showStorageSpace writes real figures. It
        // also falls back to the same string when the total is not positive.
        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.storageValue,
            getString(R.string.query_storage_space_out)
        )
    }

    /**
     * 显示设备存储空间信息
     * @param storageData Triple<已用空间MB, 总空间MB, 使用率百分比>
     */
    private fun showStorageSpace(storageData: Triple<Int, Int, Int>) {
        val usedMB = storageData.first
        val totalMB = storageData.second
        val usedPercent = storageData.third

        // A total of zero or below counts as no data. For example, Triple(0, 0, 0) shows the
        // placeholder, while Triple(512, 4096, 12) passes "512" and 4096 into the device_storage
        // format.
        if (totalMB > 0) {
            // 格式化显示：使用 device_storage 字符串格式（已用/总计）
            mBinding.storageValue.text = getString(R.string.device_storage, usedMB.toString(), totalMB)
            // The percentage is only logged; the screen shows used and total only.
            AppLog.i(TAG, "设备存储空间: 已用=$usedMB MB, 总计=$totalMB MB, 使用率=$usedPercent%")
        } else {
            // 总空间无效时显示默认提示
            mBinding.storageValue.text = getString(R.string.query_storage_space_out)
            AppLog.i(TAG, "设备存储空间: 无缓存数据")
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onMessageEvents(event: BaseEvent?) {
        super.onMessageEvents(event)
        // Only DeviceVersionEvent is handled here; every other event goes to the base class alone.
        when (event) {
            is DeviceVersionEvent -> {
                // 版本号事件：显示事件中的软件版本号
                val softwareVersion = event.softwareVersion
                // This overwrites whatever showDevice or showDeviceInfo last put in the version
                // field, until one of them runs again.
                TextUtils.setTextWithEllipsisAndClickableMarquee(mBinding.softwareVersionValue, softwareVersion)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Back closes the screen and consumes the key. Any other key returns false without calling
     * super, so the base class never sees it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           finish()
            return true
        }
        return false
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.productInformation))

    }

    private fun showDevice(device: BluetoothDevice?) {
        if (device != null) {
            // 设备已连接，显示连接设备的信息
            // 去除设备名称中的 null 字符并去掉首尾空白
            mBinding.deviceModelValue.text = device.deviceName.replace("\u0000", "").trim()
            mBinding.bluetoothMacValue.text = device.macAddress
            // 从设备信息中获取固件版本号
            val softwareVersion = device.firmwareVersion
            mBinding.softwareVersionValue.text = "$softwareVersion"
            // 版本号可能稍后更新，先显示默认值
            mBinding.softwareVersionValue.text = getString(R.string.loading)
        } else {
            // 设备未连接，显示默认值
            mBinding.deviceModelValue.text = ""
            mBinding.bluetoothMacValue.text = ""
            // With no device, the version field reads "not connected". showDeviceInfo then leaves
            // it alone, because its fallback only runs while currentDevice holds a device.
            mBinding.softwareVersionValue.text = getString(R.string.not_connected)
        }
    }

    /**
     * 返回当前设备的蓝牙地址
     */
    private fun getCurrentMacAddress(): String? {
        // This is read on every call, so the image helper always asks for the MAC of the device
        // connected at that moment.
        return BluetoothManager.getInstance().currentDeviceMacAddress
    }

    /**
     * 显示设备硬件信息（软件版本）
     */
    private fun showDeviceInfo(deviceInfo: DeviceInfo?) {
        // The version is shown only when both the info and its version are non-null. Otherwise the
        // field changes only if a device is connected; with no device, the earlier "not connected"
        // text stays.
        if (deviceInfo != null && deviceInfo.softwareVersion != null) {
            // 显示软件版本
            val softwareVersion = deviceInfo.softwareVersion!!
            mBinding.softwareVersionValue.text = softwareVersion
        } else {
            // 无法获取软件版本
            if (mViewModel.currentDevice.value != null) {
                // 设备已连接但无法获取版本号，显示默认文本
                mBinding.softwareVersionValue.text = getString(R.string.version_not_available)
            }
        }
    }

    /**
     * Each tap flips the marquee on that view only. The model and MAC values get no listener and
     * never toggle.
     */
    override fun initListener() {
        super.initListener()

        // 设置点击事件，点击时切换对应元素的跑马灯
        
        // 设备型号 label
        mBinding.deviceModelLabel.setOnClickListener {
            TextUtils.toggleMarquee(mBinding.deviceModelLabel)
        }

        // 软件版本号 label
        mBinding.softwareVersionLabel.setOnClickListener {
            TextUtils.toggleMarquee(mBinding.softwareVersionLabel)
        }

        // 蓝牙MAC地址 label
        mBinding.bluetoothMacLabel.setOnClickListener {
            TextUtils.toggleMarquee(mBinding.bluetoothMacLabel)
        }

        // 存储空间 label
        mBinding.storageLabel.setOnClickListener {
            TextUtils.toggleMarquee(mBinding.storageLabel)
        }
        
        // 软件版本号 value
        mBinding.softwareVersionValue.setOnClickListener {
            TextUtils.toggleMarquee(mBinding.softwareVersionValue)
        }
        
        // 存储空间 value
        mBinding.storageValue.setOnClickListener {
            TextUtils.toggleMarquee(mBinding.storageValue)
        }
    }

    /**
     * 处理 Handler 消息事件
     */
    override fun handleMsg(msg: Message?) {
        super.handleMsg(msg)
    }
}
