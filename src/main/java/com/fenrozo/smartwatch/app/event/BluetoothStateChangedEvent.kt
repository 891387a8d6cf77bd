/*
 * BaseEvent carrying whether Bluetooth is enabled and the raw integer state.
 */
package com.fenrozo.smartwatch.app.event

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent

data class BluetoothStateChangedEvent(
    val enabled: Boolean,
    val state: Int
) : BaseEvent()
