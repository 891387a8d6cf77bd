/*
 * Exposes storage space, the current device and its device info as LiveData. On creation it first
 * fills storage space from cached preferences. It then follows the current device flow in
 * viewModelScope. Each emission posts the device, passes a non-empty MAC to ProductInfoManager for
 * a cached load and refresh, and fetches device info in its own coroutine, posting null when there
 * is no device. queryStorageSpace overwrites the storage triple with the service's latest result.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.BluetoothDevice
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.DeviceInfo
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.manager.ProductInfoManager
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ProductionInformationViewModel : AiGlassesBaseViewModel() {
    val storageSpace = MutableLiveData<Triple<Int, Int, Int>>()
    val currentDevice = MutableLiveData<BluetoothDevice?>()
    val currentDeviceInfo = MutableLiveData<DeviceInfo?>()

    private val productInfoManager = ProductInfoManager.getInstance()
    
    /**
     * 监听产品信息包处理完成事件
     */
    val productPackageReady: LiveData<Pair<String, Boolean>> = productInfoManager.productPackageReady

    init {
        // Runs before the flow subscription, so observers get cached storage at once; it assigns
        // value directly, so it must run on the main thread.
        loadCachedStorageSpace()
        
        GadgetsBleManager.getCurrentDeviceFlow().onEach { device ->
            currentDevice.postValue(device)
            val macAddress = device?.macAddress ?: ""
            // A null device and an empty MAC both skip the image load. The null check below does
            // not test for an empty MAC, so an empty MAC still reaches loadDeviceInfo.
            if (macAddress.isNotEmpty()) {
                loadProductImage(macAddress)
            }
            if (device != null) {
                loadDeviceInfo(device.macAddress)
            } else {
                currentDeviceInfo.postValue(null)
            }
        }.launchIn(viewModelScope)
    }

    private fun loadCachedStorageSpace() {
        val (freeSpace, totalSpace) = CurrentDevicePreferenceHelper.getStorageSpace()
        val (total, available, usedPercent) = StorageSpaceConverter.convertStorageSpace(freeSpace, totalSpace)
        storageSpace.value = Triple(total, available, usedPercent)
    }
    
    private fun loadDeviceInfo(macAddress: String) {
        viewModelScope.launch {
            try {
                val bluetoothManager = BluetoothManager.getInstance()
                val deviceInfo = bluetoothManager.getDeviceInfo(macAddress)
                currentDeviceInfo.postValue(deviceInfo)
            } catch (e: Exception) {
                // Any exception clears the info, so a failed lookup does not leave an earlier
                // device's data showing.
                currentDeviceInfo.postValue(null)
            }
        }
    }

    /**
     * 加载产品图片信息
     * 委托给ProductInfoManager处理
     */
    fun loadProductImage(mac: String) {
        productInfoManager.loadCachedAndRefresh(mac)
    }

    fun queryStorageSpace() {
        aiGlassesService.queryStorageSpace { result ->
            result?.let {
                val usedSpace = it.first.toDouble().toInt()
                val totalSpace = it.second
                // Unlike convertStorageSpace, this takes used before total.
                val usedPercent = StorageSpaceConverter.calculateUsageRate(usedSpace, totalSpace)
                storageSpace.value = Triple(usedSpace, totalSpace, usedPercent)
            }
        }
    }
}
