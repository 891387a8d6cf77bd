/*
 * Holds one audio chunk's bytes with its sequence number.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

internal class AudioFrame(
    val sequence: Int,
    val payload: ByteArray,
)
