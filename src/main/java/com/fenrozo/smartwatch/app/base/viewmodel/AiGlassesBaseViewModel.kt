/*
 * Gives AI-glasses screens a ViewModel that implements AiGlassesCommunication by handing each call
 * to BaseViewModel. An AiGlassesService is built on top of it and talks back through this
 * ViewModel. Incoming events pass through onMessageEvent, which runs the base handling first and
 * then updates the Wi-Fi LiveData from WAN status events.
 */
package com.fenrozo.smartwatch.app.base.viewmodel

import android.bluetooth.BluetoothDevice

import androidx.lifecycle.MutableLiveData

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.service.AiGlassesCommunication
import com.fenrozo.smartwatch.app.service.AiGlassesService
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority

abstract class AiGlassesBaseViewModel:  BaseViewModel(), AiGlassesCommunication {



    /**
     * Built on first access, with this ViewModel as its communication channel.
     */
    val aiGlassesService by lazy { AiGlassesService(this) }

    private val _isWifiConnected = MutableLiveData(false)
    /**
     * This is the same object as _isWifiConnected, so it is not a read-only view.
     */
    val isWifiConnected: MutableLiveData<Boolean> = _isWifiConnected

    init {
            // Seeds the value from global state so observers get it before any event arrives. Only
            // CONNECTED yields true; every other status yields false.
            _isWifiConnected.value = (GlobalStateManager.getInstance().getWifiConnectionStatus() == AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTED)
    }

    override fun isDeviceConnected(macAddress: String): Boolean {
        return super.isDeviceConnected(macAddress)
    }

    override fun unbindDevice(device: BluetoothDevice) {
        super.unbindDevice(device)
    }

    override suspend fun getCurrentDeviceMac(): String? {
        return super.getCurrentDeviceMac()
    }

    override fun <T : BaseEvent> writeDataWithEvent(
        data: ByteArray,
        eventClass: Class<T>,
        timeoutMs: Long,
        maxRetries: Int,
        retryDelayMs: Long,
        priority: DataSendPriority,
        sendTag: String?,
        onEventReceived: (T) -> Unit,
        onTimeout: () -> Unit,
        onError: ((String) -> Unit)?,
        onRetry: ((retryCount: Int, reason: String) -> Unit)?
    ) {
        // The interface's writeDataWithEvent is served by the base writeDataAwaitingEvent, with
        // all arguments passed in the same order.
        super.writeDataAwaitingEvent(data, eventClass, timeoutMs, maxRetries, retryDelayMs, priority, sendTag, onEventReceived, onTimeout, onError, onRetry)
    }



    override fun writeData(
        data: ByteArray,
        timeoutMs: Long,
        maxRetries: Int,
        retryDelayMs: Long,
        priority: DataSendPriority,
        sendTag: String?,
        callback: (success: Boolean, message: String) -> Unit
    ) {
        // The lambda passes success and message through to the caller's callback.
        super.writeDataAwaitingAck(data, timeoutMs, maxRetries, retryDelayMs, priority, sendTag) { success, message ->
            callback(success, message)
        }
    }

    override fun onMessageEvent(event: BaseEvent?) {
        // Base handling runs first; event types other than AIGlassesWanStatusEvent get nothing
        // more here.
        super.onMessageEvent(event)
        when (event) {
            is AIGlassesWanStatusEvent->handleAIGlassesWanStatusEvent(event)
        }
    }

    /**
     * Subclasses that override this without calling super skip the LiveData update.
     */
    protected open fun handleAIGlassesWanStatusEvent(event: AIGlassesWanStatusEvent) {
        // postValue can be called from any thread. The value comes from event.isConnected, not
        // from event.status.
        _isWifiConnected.postValue(event.isConnected)
        when(event.status){
            AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTED->{

            }
            AIGlassesWanStatusEvent.WanConnectionStatus.NOT_CONNECTED->{

            }
            AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTION_FAILED->{

            }
            AIGlassesWanStatusEvent.WanConnectionStatus.PASSWORD_ERROR->{

            }
        }

    }
}
