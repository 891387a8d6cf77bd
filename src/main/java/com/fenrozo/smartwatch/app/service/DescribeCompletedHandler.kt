/*
 * Carries a completed vision-describe event and its context to AiVoiceManager, which persists the
 * image into chat.
 */
package com.fenrozo.smartwatch.app.service

import android.content.Context
import com.fenrozo.smartwatch.app.event.VisionDescribeCompletedEvent

internal class DescribeCompletedHandler(
    private val context: Context,
    private val event: VisionDescribeCompletedEvent,
) {
    suspend fun run() {
        AiVoiceManager.persistVisionImageToChat(context, event)
    }
}
