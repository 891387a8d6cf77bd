/*
 * Timeout path of an unbind: it waits 1.5 s and then calls AiGlassesService.finishUnbind with the
 * same shared state the event listener uses, whether or not a disconnect event arrived.
 */
package com.fenrozo.smartwatch.app.service

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/** 解绑请求超时兜底：1.5s 后无事件也收尾。 */
internal suspend fun unbindTimeoutFallbackCoroutine(
    finished: AtomicBoolean,
    service: AiGlassesService,
    mac: String,
    jobRef: Ref.ObjectRef<Job?>,
    resultRef: Ref.ObjectRef<Any?>,
    callback: (Boolean, String) -> Unit
) {
    // delay is cancellable, so cancelling this coroutine within 1500 ms skips the finish call.
    delay(1500L)
    AiGlassesService.finishUnbind(
        finished,
        service,
        mac,
        jobRef,
        resultRef,
        callback,
        "解绑等待超时兜底(1500ms)"
    )
}
