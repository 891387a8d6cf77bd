/*
 * Reports the room's BR MAC to the callback, on the calling thread.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 回调房间BR MAC
 */
class RoomBrMacCallback(
    private val onResult: (String?) -> Unit,
    private val roomBrMac: String
) {
    fun invoke() {
        onResult(roomBrMac)
    }
}
