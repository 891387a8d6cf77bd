/*
 * A one-shot listener that resumes a waiting coroutine when a batch-export event arrives for its
 * MAC address, and then unregisters itself.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBatchExportEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.WatchSDK
import kotlinx.coroutines.CancellableContinuation

class MediaExportEventListener internal constructor(
    private val macAddress: String,
    private val cont: CancellableContinuation<Unit>
) : WatchSDK.OnEventListener {
    override fun onEvent(event: BaseEvent) {
        // The MAC match ignores case. Other events and other devices are skipped, and the listener
        // stays registered.
        if (event is AIGlassesBatchExportEvent && event.macAddress.equals(macAddress, ignoreCase = true)) {
            WatchSDK.getSDK().removeOnEventListener(this)
            // The isActive check skips the resume once the wait has been cancelled.
            if (cont.isActive) cont.resumeWith(Result.success(Unit))
        }
    }
}
