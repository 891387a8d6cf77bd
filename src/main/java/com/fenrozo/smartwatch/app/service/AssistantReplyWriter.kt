/*
 * Does the final write of an assistant reply under AiVoiceManager.mutex. It overwrites the row
 * left pending by insertAssistantReply, or appends a new row when none is pending.
 */
package com.fenrozo.smartwatch.app.service

import com.fenrozo.smartwatch.app.db.repository.AiVoiceChatRepository
import kotlinx.coroutines.sync.withLock

/** 追加（append）或更新（update）本轮会话最后一条消息的内容 */
internal suspend fun writeAssistantReply(text: String, deviceMac: String?) {
    if (deviceMac == null) return
    AiVoiceManager.mutex.withLock {
        val pending = AiVoiceManager.pendingUtteranceTimestamp
        // Cleared before writing, so the next reply starts a new row.
        AiVoiceManager.pendingUtteranceTimestamp = null
        if (pending != null) {
            AiVoiceChatRepository.getInstance().updateMessageContent(pending, text)
        } else {
            AiVoiceChatRepository.getInstance().appendAssistantReply(deviceMac, text)
        }
    }
}
