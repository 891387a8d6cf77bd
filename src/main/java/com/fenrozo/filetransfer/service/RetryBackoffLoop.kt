/*
 * Waits delayMs, then repeatedly checks on the state machine's dispatcher whether a GET has
 * stalled, meaning recvBytes still equals resumeOffset. On each stall it resets the parser, sends
 * RETRY_REQUEST and increments resendCount. The loop stops on progress, on leaving GET mode, on
 * cancellation of the scope, or once resendCount reaches 8.
 */
package com.fenrozo.filetransfer.service

import com.fenrozo.filetransfer.builder.PacketBuilder
import com.fenrozo.filetransfer.service.TransferStateMachine.Mode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * 重试回退链式协程:推进 backoff 延迟后,若接收进度未前进,
 * 重置解析器并发送 RETRY_REQUEST 直到 resendCount 达上限终止。
 */
internal class RetryBackoffLoop(
    private val delayMs: Long,
    private val state: TransferStateMachine,
    private val scope: CoroutineScope
) {
    suspend fun run() {
        var current = delayMs
        if (!scope.isActive) return
        delay(current)

        while (true) {
            // 切换到状态机调度器执行停滞检查
            val again = withContext(state.mainDispatcher) {
                if (state.mode != Mode.GET || state.chunks == null) return@withContext false
                // 接收字节数有推进则不视为停滞
                if (state.recvBytes != state.resumeOffset) return@withContext false

                // This cap also stops the loop when the count already reached 8 from an earlier
                // run.
                if (state.resendCount >= 8) return@withContext false
                state.logger.d(TAG, "GET RETRY_REQUEST stall ${state.resendCount + 1}/8 (no FILE_DATA progress since receivedBytes=${state.resumeOffset}); requesting parser reset")
                state.resetParserCallback?.invoke()
                state.sendPacket(PacketBuilder.buildRetryRequestPacket())
                state.resendCount++
                state.resendCount < 8
            }
            if (!again) break
            // 指数退避延迟（1.5x，下限2s，上限60s）
            current = maxOf(minOf(current * 3 / 2, 60_000L), 2_000L)
            if (!scope.isActive) break
            delay(current)
        }
    }
}
