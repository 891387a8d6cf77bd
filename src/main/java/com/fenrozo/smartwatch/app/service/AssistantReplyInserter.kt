/*
 * Writes a streaming assistant reply under AiVoiceManager.mutex. The first call inserts a row and
 * stores its id in pendingUtteranceTimestamp, and later calls overwrite that row's content.
 */
package com.fenrozo.smartwatch.app.service

import com.fenrozo.smartwatch.app.db.repository.AiVoiceChatRepository
import kotlinx.coroutines.sync.withLock

/** 插入（insert）助手消息并记下其 id；已有记录的 id 时改为更新（update）该条 */
internal suspend fun insertAssistantReply(text: String, deviceMac: String?) {
    if (deviceMac == null) return
    AiVoiceManager.mutex.withLock {
        val pending = AiVoiceManager.pendingUtteranceTimestamp
        if (pending != null) {
            AiVoiceChatRepository.getInstance().updateMessageContent(pending, text)
            return@withLock
        }
        val id = AiVoiceChatRepository.getInstance().insertAssistantReplyAndGetId(deviceMac, text)
        // A non-positive id is not stored, so the next call inserts again.
        if (id > 0) AiVoiceManager.pendingUtteranceTimestamp = id
    }
}
