/*
 * Wraps the default EventBus; post delivers to subscribers registered through register.
 */
package com.fenrozo.smartwatch.app.utils

import org.greenrobot.eventbus.EventBus
import kotlin.jvm.JvmStatic

/** 默认 EventBus 的注册、注销与发送；重复注册或注销未注册的对象时不做任何事。 */
object EventBusUtils {
    @JvmStatic
    fun register(subscriber: Any) {
        // The check matters because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    @JvmStatic
    fun unregister(subscriber: Any) {
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
    }

    @JvmStatic
    fun post(event: Any) = EventBus.getDefault().post(event)
}
