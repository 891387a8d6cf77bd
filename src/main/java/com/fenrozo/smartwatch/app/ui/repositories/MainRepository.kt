/*
 * Keeps app-wide UI state in one lazily created singleton: the current page index and whether a
 * watch counts as bound, each exposed as read-only LiveData over a private MutableLiveData.
 * Binding is set directly by the handle and set methods, or worked out in the background by
 * checkDeviceBindingStatus. getDeviceBindingFlow applies the same saved-MAC-or-device rule as a
 * Flow. Every binding update writes the same value to both the state and the event LiveData.
 */
package com.fenrozo.smartwatch.app.ui.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenrozo.smartwatch.app.utils.MySPUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class MainRepository private constructor() {

    companion object {
        @Volatile
        private var instance: MainRepository? = null

        fun getInstance(): MainRepository {
            // Double-checked locking: the second null check inside synchronized stops two threads
            // that both saw null from each building an instance, and @Volatile makes the published
            // instance visible to every thread.
            return instance ?: synchronized(this) {
                instance ?: MainRepository().also { instance = it }
            }
        }
    }

    // Device binding state
    private val _deviceBound = MutableLiveData<Boolean>()
    private val deviceBound: LiveData<Boolean> = _deviceBound

    // Current page position
    private val _currentPagePosition = MutableLiveData<Int>()
    val currentPagePosition: LiveData<Int> = _currentPagePosition

    // Page change event
    private val _pageChangeEvent = MutableLiveData<Int>()
    val pageChangeEvent: LiveData<Int> = _pageChangeEvent

    // Device binding state change event
    private val _deviceBindingEvent = MutableLiveData<Boolean>()
    val deviceBindingEvent: LiveData<Boolean> = _deviceBindingEvent

    init {
        // setValue must run on the main thread, so the first getInstance call, which runs this,
        // has to happen there.
        _currentPagePosition.value = 0
    }

    fun getCurrentPagePosition(): Int {
        return _currentPagePosition.value ?: 0
    }


    /**
     * A non-blank saved MAC counts as bound without asking Bluetooth; otherwise bound means at
     * least one connected device. postValue is used because this runs on an IO thread, so
     * observers and shouldUpdateHomeFragment see the result only after it reaches the main thread.
     */
    fun checkDeviceBindingStatus() {
        CoroutineScope(Dispatchers.IO).launch {
            val sharedDeviceMac = MySPUtils.getDeviceMac()
            if (!sharedDeviceMac.isNullOrBlank()) {
                _deviceBound.postValue(true)
                _deviceBindingEvent.postValue(true)
                return@launch
            }

            val connectedDevices = com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager.getConnectedDevices()
            val isConnected = connectedDevices.isNotEmpty()
            _deviceBound.postValue(isConnected)
            _deviceBindingEvent.postValue(isConnected)
        }
    }

    fun getDeviceBindingFlow(): Flow<Boolean> = com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
        .getCurrentDeviceFlow()
        .map { device ->
            device != null || !MySPUtils.getDeviceMac().isNullOrBlank()
        }

    // Handle device binding event
    fun handleDeviceBound() {
        _deviceBound.value = true
        _deviceBindingEvent.value = true
    }

    // Handle device unbinding event
    fun handleDeviceUnbound() {
        _deviceBound.value = false
        _deviceBindingEvent.value = false
    }

    fun isDeviceBound(): LiveData<Boolean> {
        return deviceBound
    }

    fun setDeviceBindingStatus(isBound: Boolean) {
        _deviceBound.value = isBound
        _deviceBindingEvent.value = isBound
    }

    fun shouldUpdateHomeFragment(): Boolean {
        return _deviceBound.value ?: false
    }

    // 添加页面切换事件通知
    fun switchToPage(position: Int) {
        // The event fires only on a real change: at page 0, switchToPage(0) does nothing, while
        // switchToPage(2) sets both LiveData to 2.
        if (_currentPagePosition.value != position) {
            _currentPagePosition.value = position
            _pageChangeEvent.value = position
        }
    }
}
