/*
 * Declares the transport the AI glasses service uses to send bytes to the connected device, plus
 * two extension overloads that rename parameters onto the interface methods. writeData reports
 * only a success flag and a message. writeDataWithEvent also waits for a reply of a given
 * BaseEvent subclass and routes the outcome to onEventReceived, onTimeout, onError or onRetry. The
 * overloads are picked by Kotlin only when callers use their parameter names (retryCount,
 * interval, description, eventType, onSuccess), because a member function wins whenever it is
 * applicable.
 */
package com.fenrozo.smartwatch.app.service

import android.bluetooth.BluetoothDevice
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority

interface AiGlassesCommunication {
    /**
     * Suspending, so it must be called from a coroutine; the result is nullable and callers must
     * handle having no MAC.
     */
    suspend fun getCurrentDeviceMac(): String?

    fun unbindDevice(device: BluetoothDevice)

    /**
     * Takes a MAC string rather than a BluetoothDevice, unlike unbindDevice.
     */
    fun isDeviceConnected(macAddress: String): Boolean

    /**
     * Defaults are a 10 s timeout, no retries, 1 s between retries and HIGH priority; the callback
     * receives a success flag and a non-null message.
     */
    fun writeData(
        data: ByteArray,
        timeoutMs: Long = 10000L,
        maxRetries: Int = 0,
        retryDelayMs: Long = 1000L,
        priority: DataSendPriority = DataSendPriority.HIGH,
        sendTag: String? = null,
        callback: (Boolean, String) -> Unit
    )

    /**
     * Defaults to NORMAL priority, unlike writeData. onError and onRetry are optional, and onRetry
     * receives an Int and a message.
     */
    fun <T : BaseEvent> writeDataWithEvent(
        data: ByteArray,
        eventClass: Class<T>,
        timeoutMs: Long = 10000L,
        maxRetries: Int = 0,
        retryDelayMs: Long = 1000L,
        priority: DataSendPriority = DataSendPriority.NORMAL,
        sendTag: String? = null,
        onEventReceived: (T) -> Unit,
        onTimeout: () -> Unit,
        onError: ((String) -> Unit)? = null,
        onRetry: ((Int, String) -> Unit)? = null
    )
}

/**
 * The form in which AiGlassesService writes: [retryCount], [interval] and [description] stand for maxRetries,
 * retryDelayMs and sendTag of [AiGlassesCommunication.writeData].
 */
fun AiGlassesCommunication.writeData(
    data: ByteArray,
    timeoutMs: Long = 10000L,
    retryCount: Int = 0,
    interval: Long = 1000L,
    priority: DataSendPriority = DataSendPriority.HIGH,
    description: String? = null,
    onResult: (Boolean, String?) -> Unit
) = writeData(data, timeoutMs, retryCount, interval, priority, description) { success, message -> onResult(success, message) }

/**
 * The form in which AiGlassesService waits for a reply: [eventType], [retryCount], [description] and [onSuccess] stand
 * for eventClass, maxRetries, sendTag and onEventReceived of [AiGlassesCommunication.writeDataWithEvent].
 */
fun <T : BaseEvent> AiGlassesCommunication.writeDataWithEvent(
    data: ByteArray,
    eventType: Class<T>,
    timeoutMs: Long = 10000L,
    retryCount: Int = 0,
    retryDelayMs: Long = 1000L,
    priority: DataSendPriority = DataSendPriority.NORMAL,
    description: String? = null,
    onSuccess: (T) -> Unit,
    onTimeout: () -> Unit,
    onError: ((String) -> Unit)? = null,
    onRetry: ((Int, String) -> Unit)? = null
) = writeDataWithEvent(data, eventType, timeoutMs, retryCount, retryDelayMs, priority, description, onSuccess, onTimeout, onError, onRetry)
