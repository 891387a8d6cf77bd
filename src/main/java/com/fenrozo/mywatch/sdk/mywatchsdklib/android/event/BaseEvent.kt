package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

open class BaseEvent {
    /**
     * Empty rather than null until assigned. Unlike the fields below, it is not marked transient.
     */
    var macAddress: String = ""

    /**
     * Reason this inbound frame was rejected. Null when accepted.
     */
    @Transient
    var rejectedReason: String? = null

    /**
     * Capped space-separated hex of the rejected payload (uppercase two-digit
     * bytes, single-space separator).
     */
    @Transient
    var rejectedPayloadHex: String? = null
}
