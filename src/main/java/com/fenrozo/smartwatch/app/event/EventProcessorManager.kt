/*
 * Routes each incoming device event to registered processors through one shared manager.
 * registerProcessor keeps one instance per processor class, sorted by priority, and also records
 * processors that ask for immediate handling in a second list. processEvent first runs the
 * immediate processors and waits for them, then hands the remaining matching processors to a
 * background IO coroutine that it does not wait for. Both passes catch each processor's exception
 * separately, so one failure does not stop the others.
 */
package com.fenrozo.smartwatch.app.event

import com.google.gson.Gson
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class EventProcessorManager private constructor() {
    companion object {
        private const val TAG = "EventProcessorManager"

        /**
         * Volatile plus the second null check inside synchronized makes concurrent first calls
         * build only one manager.
         */
        @Volatile
        private var manager: EventProcessorManager?=null

        fun getInstance():EventProcessorManager{
            return manager?: synchronized(this){
                manager?: EventProcessorManager().also { manager = it }
            }
        }
    }

    /**
     * Kept in ascending getPriority order; its reads and writes here go through synchronized on
     * this list.
     */
    private val processors= arrayListOf<EventProcessor<*>>()

    /**
     * Holds immediate processors in registration order, not priority order; they also stay in
     * processors.
     */
    private val immediateProcessors= arrayListOf<EventProcessor<*>>()

    fun clear(){
        synchronized(processors) { processors.clear() }
        this.immediateProcessors.clear()
        AppLog.d(TAG,"清空所有事件处理器")
    }

    fun getAllProcessors(): List<EventProcessor<*>> {
        return synchronized(processors) { processors.toList() }
    }

    fun getImmediateProcessors(): List<EventProcessor<*>> {
        return immediateProcessors.toList()
    }

    private fun processAsyncEvents(event:BaseEvent){
        // Copying under the lock lets the coroutine iterate while other threads register or
        // unregister.
        val snapshot = synchronized(processors) { processors.toList() }
        CoroutineScope(Dispatchers.IO).launch {
            for (processor in snapshot) {
                // Immediate processors are skipped here because processImmediateEvents already ran
                // them for this event.
                if (processor.canHandle(event) && !processor.needImmediateProcess()) {
                    try {
                        AppLog.d(TAG, "异步执行处理器: ${processor.javaClass.simpleName}")
                        val macAddress = event.macAddress

                            (processor as EventProcessor<BaseEvent>).processEvent(event, macAddress)

                        AppLog.d(TAG, "异步处理事件成功: ${processor.javaClass.simpleName}")
                    } catch (e: Exception) {
                        AppLog.e(TAG, "异步处理事件失败: ${processor.javaClass.simpleName}, 错误: ${e.message}", e)
                    }
                }
            }
        }
    }

    private fun processImmediateEvents(event: BaseEvent) {
        if (immediateProcessors.isEmpty()) {
            AppLog.d(TAG, "没有需要立即处理的事件处理器")
            return
        }

        AppLog.d(TAG, "开始执行立即处理器，数量: ${immediateProcessors.size}")

        // runBlocking holds the caller until every matching immediate processor has returned, so
        // async processing starts only after them.
        runBlocking {
            withContext(Dispatchers.IO) {
                for (processor in immediateProcessors) {
                    if (processor.canHandle(event)) {
                        try {
                            AppLog.d(TAG, "执行立即处理器: ${processor.javaClass.simpleName}")
                            val macAddress = event.macAddress


                                (processor as EventProcessor<BaseEvent>).processEvent(event, macAddress )


                            AppLog.d(TAG, "立即处理事件成功: ${processor.javaClass.simpleName}")
                        } catch (e: Exception) {
                            AppLog.e(TAG, "立即处理事件失败: ${processor.javaClass.simpleName}, 错误: ${e.message}", e)

                        }
                    }
                }
            }
        }

        AppLog.d(TAG, "所有立即处理器执行完成")
    }
    suspend fun processEvent(event:BaseEvent?){
        if (event==null) return
        val invalidHex = event.rejectedPayloadHex
        if (invalidHex != null) {
            AppLog.w(TAG, "非法协议包: ${event.javaClass.simpleName}, reason=${event.rejectedReason}, hex=${invalidHex}, 设备=${event.macAddress}")
        }
        // 以安全方式序列化事件内容，失败时记录异常信息
        val secureContent = try {
            Gson().toJson(event)
        } catch (e: Exception) {
            "SerializationFailed: ${e.message}"
        }
        AppLog.d(TAG,"开始处理事件: ${event.javaClass.simpleName}, 内容: $secureContent")

        processImmediateEvents(event)
        processAsyncEvents(event)
        
    }
    fun registerProcessor(processor:EventProcessor<*>){
        synchronized(processors) {
        // Duplicates are matched by class, so a second instance of the same class is ignored even
        // if its state differs.
        val existingProcessor = processors.find { it.javaClass == processor.javaClass }
        if (existingProcessor != null) {
            AppLog.w(TAG, "事件处理器已存在，跳过重复注册: ${processor.javaClass.simpleName}")
            return
        }
        
        processors.add(processor)


        if (processors.size > 1) {
            // sortBy is stable: priorities 3, 1, 2 give the order 1, 2, 3, and equal priorities
            // keep registration order.
            processors.sortBy { it.getPriority() }
        }
        }

        // Repeated classes already returned inside the lock, so only newly added processors reach
        // this step.
        if (processor.needImmediateProcess()) {
            immediateProcessors.add(processor)
        }

        AppLog.d(TAG,"注册事件处理器: ${processor.javaClass.simpleName}, 优先级: ${processor.getPriority()}")
    }
    fun unregisterProcessor(processor:EventProcessor<*>){
        // Removal matches the given instance by equals, unlike registration, which matches by
        // class.
        synchronized(processors) { processors.remove(processor) }

        this.immediateProcessors.remove(processor)
        AppLog.d(TAG,"注销事件处理器: ${processor.javaClass.simpleName}")

    }




}
