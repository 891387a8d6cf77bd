/*
 * Queues byte payloads by priority and hands them one at a time to an externally set send
 * callback, which reports each result through a completion lambda. sendData enqueues a task and
 * starts processPrioritySendQueue when idle. Each completion calls the processor again for the
 * next task, so the queue drains serially. A delayed check on the main-thread handler resets and
 * continues if no completion arrives within the timeout. While no callback is set, processing
 * retries on a delay a bounded number of times, and setSendCallback restarts it.
 */
package com.fenrozo.smartwatch.bluetoothlib

import android.bluetooth.BluetoothGattCharacteristic
import android.os.Handler
import android.os.Looper
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * 优先级发送管理器
 * 管理优先级发送队列和发送状态
 */
class PrioritySendManager {
    companion object {
        private const val TAG = "PrioritySendManager"
        private const val CALLBACK_RETRY_DELAY_MS = 300L
        /**
         * With the 300 ms delay, 20 waits give about 6 seconds before processing pauses until
         * setSendCallback or sendData starts it again.
         */
        private const val MAX_CALLBACK_WAIT_RETRIES = 20
    }

    // 优先级发送队列
    private val prioritySendQueue: PriorityBlockingQueue<DataSendTask> = PriorityBlockingQueue()

    // 发送状态管理
    var isPrioritySending: Boolean = false
        private set
    /**
     * Completion lambdas compare against this by identity, so a late result from a task that timed
     * out or was reset is ignored.
     */
    private var currentTask: DataSendTask? = null
    private var callbackWaitRetries = 0
    /**
     * Identity keys keep separate retry counts for tasks with equal contents; an entry is written
     * when a task is queued and removed when it is polled.
     */
    private val taskRetries: MutableMap<DataSendTask, Int> = Collections.synchronizedMap(IdentityHashMap())

    // 序列号生成器
    private val sequenceNumber = AtomicInteger(0)

    // 主线程 Handler
    private val handler = Handler(Looper.getMainLooper())

    // 任务超时监控
    private var taskStartTime = 0L
    /**
     * Checked by a single delayed post per task, not by a periodic watchdog.
     */
    private val TASK_TIMEOUT = 10000L // 10秒超时

    // 发送回调函数（由外部设置）
    private var sendCallback: ((ByteArray, Int, Int, String?, (Boolean) -> Unit) -> Unit)? = null

    /**
     * 检查任务是否超时
     */
    private fun checkTaskTimeout() {
        if (currentTask != null && isPrioritySending) {
            val elapsed = System.currentTimeMillis() - taskStartTime
            if (elapsed >= TASK_TIMEOUT) {
                val task = currentTask
                val logTag = task?.sendTag ?: "未标注"
                Logger.e(TAG, "优先级发送任务超时，[sendTag=$logTag]，任务: ${task?.priority?.name}，耗时: ${elapsed}ms")
                forceResetSendingStateAndContinue()
            }
        }
    }

    /**
     * 强制重置发送状态
     */
    private fun forceResetSendingState() {
        Logger.w(TAG, "强制重置优先级发送状态")
        isPrioritySending = false
        currentTask = null
        // Removes every pending post on this handler, including the timeout check and any
        // callback-wait retry.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 强制重置发送状态并继续处理队列
     */
    private fun forceResetSendingStateAndContinue() {
        Logger.w(TAG, "强制重置优先级发送状态并继续处理队列")
        isPrioritySending = false
        // With currentTask null, a later completion from the abandoned task fails the identity
        // check and does nothing.
        currentTask = null
        handler.removeCallbacksAndMessages(null)

        // 继续处理队列中的其他任务
        if (!prioritySendQueue.isEmpty()) {
            Logger.d(TAG, "队列中还有 ${prioritySendQueue.size} 个任务，继续处理")
            // Each task is sent with the retry count it was queued with; 3 is only the fallback.
            processPrioritySendQueue(3)
        } else {
            Logger.d(TAG, "队列为空，停止处理")
        }
    }

    /**
     * 处理优先级发送队列
     * 按优先级顺序发送
     */
    private fun processPrioritySendQueue(maxRetries: Int) {
        // An empty queue ends the drain loop and clears the sending state.
        if (prioritySendQueue.isEmpty()) {
            isPrioritySending = false
            currentTask = null
            callbackWaitRetries = 0
            return
        }

        if (sendCallback == null) {
            // After the last wait, processing stops with isPrioritySending false, so the next
            // sendData or setSendCallback can restart it.
            if (callbackWaitRetries >= MAX_CALLBACK_WAIT_RETRIES) {
                Logger.e(TAG, "发送回调未设置，已达最大等待重试次数($MAX_CALLBACK_WAIT_RETRIES)，暂停处理队列")
                isPrioritySending = false
                return
            }
            callbackWaitRetries++
            isPrioritySending = false
            Logger.w(TAG, "发送回调未设置，${CALLBACK_RETRY_DELAY_MS}ms 后重试（$callbackWaitRetries/$MAX_CALLBACK_WAIT_RETRIES）")
            handler.postDelayed({
                if (!isPrioritySending) processPrioritySendQueue(maxRetries)
            }, CALLBACK_RETRY_DELAY_MS)
            return
        }

        callbackWaitRetries = 0
        isPrioritySending = true

        val task = prioritySendQueue.poll()
        if (task == null) {
            isPrioritySending = false
            currentTask = null
            return
        }
        currentTask = task
        // The task's own count wins over the argument; a task queued with maxRetries 5 is still
        // sent with 5 when the drain runs with the fallback 3.
        val taskMaxRetries = taskRetries.remove(task) ?: maxRetries

        // 记录任务开始时间
        taskStartTime = System.currentTimeMillis()

        val logTag = task.sendTag ?: "未标注"
        Logger.d(TAG, "开始发送优先级数据，[sendTag=$logTag]，优先级: ${task.priority.name}，剩余队列大小: ${prioritySendQueue.size}")

        // 设置超时检查
        handler.postDelayed({
            checkTaskTimeout()
        }, TASK_TIMEOUT)

        try {
            val callback = sendCallback
            if (callback != null) {
                // The completion moves to the next task whether or not the send succeeded; failed
                // tasks are not re-queued here.
                callback(task.data, task.writeType, taskMaxRetries, task.sendTag) done@{ success ->
                    if (currentTask !== task) return@done
                    handler.removeCallbacksAndMessages(null)
                    if (success) {
                        Logger.d(TAG, "优先级数据发送成功，[sendTag=$logTag]，继续处理队列")
                    } else {
                        Logger.e(TAG, "优先级数据发送失败，[sendTag=$logTag]，继续处理队列")
                    }
                    processPrioritySendQueue(maxRetries)
                }
            } else {
                // The count was removed when the task was polled, so it is stored again and the
                // re-queued task keeps its own retry count.
                taskRetries[task] = taskMaxRetries
                prioritySendQueue.offer(task)
                handler.removeCallbacksAndMessages(null)
                isPrioritySending = false
                currentTask = null
                Logger.w(TAG, "发送回调在出队后为空，任务已重新入队 [sendTag=$logTag]")
                handler.postDelayed({
                    processPrioritySendQueue(maxRetries)
                }, CALLBACK_RETRY_DELAY_MS)
                return
            }
        } catch (e: Exception) {
            // A throwing callback drops the task and moves straight on to the next one.
            Logger.e(TAG, "发送回调执行异常: ${e.message}", e)
            handler.removeCallbacksAndMessages(null)
            isPrioritySending = false
            currentTask = null
            processPrioritySendQueue(maxRetries)
        }
    }

    /**
     * 清空优先级发送队列
     */
    fun clearPrioritySendQueue() {
        val previousSize = prioritySendQueue.size
        prioritySendQueue.clear()
        // Retry counts for the discarded tasks are dropped along with them.
        taskRetries.clear()
        
        // 重置发送状态
        forceResetSendingState()
        
        Logger.d(TAG, "优先级发送队列已清空，丢弃了 $previousSize 个待发送任务")
    }
    
    /**
     * 获取优先级发送队列信息
     */
    fun getPrioritySendQueueInfo(): Map<String, Any> {
        val priorityCounts = mutableMapOf<String, Int>()
        // Every priority is pre-filled with 0, so the result lists priorities that have no queued
        // tasks.
        DataSendPriority.values().forEach { priority ->
            priorityCounts[priority.name] = 0
        }
        
        // 统计各优先级任务数量
        prioritySendQueue.forEach { task ->
            priorityCounts[task.priority.name] = (priorityCounts[task.priority.name] ?: 0) + 1
        }
        
        return mapOf(
            "total" to prioritySendQueue.size,
            "isSending" to isPrioritySending,
            "currentTask" to (currentTask?.priority?.name ?: "none"),
            "currentSendTag" to (currentTask?.sendTag ?: "none"),
            "taskElapsedTime" to if (currentTask != null) System.currentTimeMillis() - taskStartTime else 0L,
            "priorityCount" to priorityCounts
        )
    }
    
    /**
     * 获取优先级发送队列大小
     */
    fun getPrioritySendQueueSize(): Int {
        return prioritySendQueue.size
    }
    
    /**
     * 手动重置发送状态
     */
    fun resetSendingState() {
        Logger.w(TAG, "手动重置优先级发送状态")
        forceResetSendingState()
    }
    
    /**
     * 手动重置发送状态并继续处理队列
     */
    fun resetSendingStateAndContinue() {
        Logger.w(TAG, "手动重置优先级发送状态并继续处理队列")
        forceResetSendingStateAndContinue()
    }

    /**
     * 发送数据（带优先级）
     * @param data 要发送的数据
     * @param writeType 写入类型
     * @param priority 优先级（默认 NORMAL）
     * @param maxRetries 最大重试次数
     * @param sendTag 发送标记（用于日志）
     */
    fun sendData(
        data: ByteArray, 
        writeType: Int = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE,
        priority: DataSendPriority = DataSendPriority.NORMAL,
        maxRetries: Int = 3,
        sendTag: String? = null
    ) {
        val task = DataSendTask(data, writeType, priority, sequenceNumber.incrementAndGet(), sendTag = sendTag)
        // The count is stored before the offer, so it is already present when the task is polled.
        taskRetries[task] = maxRetries
        prioritySendQueue.offer(task)
        
        val logTag = sendTag ?: "未标注"
        Logger.d(TAG, "数据已添加到优先级发送队列，[sendTag=$logTag]，优先级: ${priority.name}，队列大小: ${prioritySendQueue.size}")
        
        // When a send is already in flight, its completion lambda will pick up this task.
        if (!isPrioritySending) {
            processPrioritySendQueue(maxRetries)
        }
    }

    /**
     * 设置发送回调函数
     */
    fun setSendCallback(callback: (ByteArray, Int, Int, String?, (Boolean) -> Unit) -> Unit) {
        this.sendCallback = callback
        // A newly set callback gets a fresh wait allowance.
        callbackWaitRetries = 0
        // 如果队列中有待发送任务且当前未在发送，尝试启动处理
        if (prioritySendQueue.isNotEmpty() && !isPrioritySending) {
            // The value 3 is only a fallback; queued tasks carry their own retry counts.
            processPrioritySendQueue(3)
        }
    }
}
