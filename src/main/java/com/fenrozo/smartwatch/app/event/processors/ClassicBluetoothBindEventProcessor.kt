/*
 * Handles a classic Bluetooth bind event in a fixed order. It checks the reported classic MAC,
 * saves it through ClassicBluetoothBindInfoRepository, and then asks ClassicBluetoothBondListener
 * to start bonding with a listener whose callbacks only write logs. Last, it has
 * BluetoothPairingManager load the current device's classic address. Each step runs only if the
 * steps before it did not return early or throw. Any exception is logged and not rethrown.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ClassicBluetoothBindEvent
import com.fenrozo.smartwatch.app.bluetooth.ClassicBluetoothBondListener
import com.fenrozo.smartwatch.app.db.repository.ClassicBluetoothBindInfoRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothPairingManager

/**
 * 经典蓝牙绑定事件处理器
 * 处理上报的经典蓝牙MAC地址
 * 并启动绑定流程
 */
class ClassicBluetoothBindEventProcessor : EventProcessor<ClassicBluetoothBindEvent> {
    
    companion object {
        private const val TAG = "ClassicBluetoothBindEventProcessor"
    }
    
    override suspend fun processEvent(event: ClassicBluetoothBindEvent, macAddress: String?) {
        try {
            val classicMac = event.classicMacAddress

            AppLog.d(TAG, "开始处理经典蓝牙绑定事件，MAC地址: $classicMac")
            
            // 1. 验证数据
            if (classicMac.isNullOrEmpty()) {
                // A null or empty MAC ends processing here. Nothing is saved, no bond is started,
                // and the address load at the end is skipped.
                AppLog.w(TAG, "经典蓝牙MAC地址为空，跳过绑定处理")
                return
            }
            
            // 2. 保存绑定信息到数据库
            val classicBluetoothBindInfoRepository = ClassicBluetoothBindInfoRepository.getInstance()
            // This runs before bonding, so the address is stored even if startBonding later
            // throws. If this call throws, bonding and the address load are both skipped.
            classicBluetoothBindInfoRepository.handleClassicBluetoothBindEventSync(classicMac)
            
            AppLog.d(TAG, "经典蓝牙绑定信息已保存到数据库，MAC地址: $classicMac")
            
            // 3. 启动经典蓝牙绑定流程
            val bondListener = ClassicBluetoothBondListener.getInstance()
            // The flyBin address comes from the event itself, not from the method's macAddress
            // parameter.
            bondListener.startBonding(
                classicMacAddress = classicMac,
                flyBinMacAddress = event.macAddress,
                listener = object : ClassicBluetoothBondListener.BondStateListener {
                    // None of these callbacks feed back into this method, so a bond success,
                    // failure or retry does not change the steps that follow.
                    override fun onBondSuccess(macAddress: String) {
                        AppLog.d(TAG, "经典蓝牙绑定成功: $macAddress")
                    }
                    
                    override fun onBondFailed(macAddress: String, reason: String) {
                        AppLog.e(TAG, "经典蓝牙绑定失败: $macAddress, 原因: $reason")
                    }
                    
                    override fun onBondProgress(macAddress: String, progress: String) {
                        AppLog.d(TAG, "经典蓝牙绑定进度: $macAddress - $progress")
                    }
                    
                    override fun onBondRetry(macAddress: String, retryCount: Int) {
                        AppLog.w(TAG, "经典蓝牙绑定重试: $macAddress, 重试次数: $retryCount")
                    }
                }
            )
            
            AppLog.d(TAG, "经典蓝牙绑定请求已发送，MAC地址: $classicMac")
            
            // 4. 加载当前设备的经典蓝牙地址
            BluetoothPairingManager.getInstance().loadCurrentDeviceBrAddress()
            
        } catch (e: Exception) {
            // Only the message is logged, with no stack trace, and the caller sees normal
            // completion.
            AppLog.e(TAG, "处理经典蓝牙绑定事件失败: ${e.message}")
        }
    }
    
    override fun getEventType(): Class<ClassicBluetoothBindEvent> {
        return ClassicBluetoothBindEvent::class.java
    }
    
    override fun needImmediateProcess(): Boolean {
        return true // 蓝牙绑定需要立即处理
    }
    
    override fun getPriority(): Int {
        // Priority 5 sits between the capability processor's 3 and the product info processor's
        // 50.
        return 5
    }
}
