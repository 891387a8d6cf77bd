/*
 * Guards a once-per-session OTA check: tryMarkDispatched sets the flag under a lock, so one caller
 * wins; after that canAttempt returns false.
 */
package com.fenrozo.smartwatch.app.global

/**
 * 「静默 OTA 检查」会话：记录本次会话是否已发出检查。
 */
class OtaSilentCheckSession {

    @Volatile
    private var dispatched = false

    fun canAttempt(): Boolean = !dispatched

    fun hasDispatchedCheck(): Boolean = dispatched

    fun tryMarkDispatched(): Boolean {
        synchronized(this) {
            if (dispatched) {
                return false
            }
            dispatched = true
            return true
        }
    }
}
