/*
 * A cancellation handler that unregisters its listener from the SDK and ignores the cause.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.WatchSDK

/**
 * 协程取消时移除事件监听器。
 */
internal class RemoveListenerOnCancel(private val listener: WatchSDK.OnEventListener) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        WatchSDK.getSDK().removeOnEventListener(listener)
    }
}
