/*
 * Contract for a handler of one BaseEvent type: canHandle accepts instances of getEventType and
 * its subclasses, processEvent suspends, and the defaults give priority 100 and no immediate
 * processing.
 */
package com.fenrozo.smartwatch.app.event

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent

interface EventProcessor<T : BaseEvent> {
    
    fun getEventType(): Class<T>
    
    fun canHandle(event: BaseEvent): Boolean {
        return getEventType().isInstance(event)
    }
    
    suspend fun processEvent(event: T, macAddress: String?)
    
    fun needImmediateProcess(): Boolean {
        return false
    }
    
    fun getPriority(): Int {
        return 100
    }
}
