package com.fenrozo.smartwatch.app.service

import com.fenrozo.smartwatch.app.db.repository.AiVoiceChatRepository
import kotlinx.coroutines.sync.withLock

/** 追加（append）或更新（update）本轮会话最后一条消息的内容 */
private suspend fun writeAssistantReply(text: String, deviceMac: String?) {
    AiVoiceManager.mutex.withLock {
        val pending = AiVoiceManager.pendingUtteranceTimestamp
        // Cleared under the lock so a pending id is consumed once; the next reply appends a new
        // message.
        AiVoiceManager.pendingUtteranceTimestamp = null
        if (pending != null) {
            AiVoiceChatRepository.instance.updateMessageContent(pending, text)
        } else {
            AiVoiceChatRepository.instance.appendAssistantReply(deviceMac, text)
        }
    }
}
