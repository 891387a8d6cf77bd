package com.fenrozo.smartwatch.app.service

import com.fenrozo.smartwatch.app.db.repository.AiVoiceChatRepository

/** 追加（append）本轮用户 utterance */
private suspend fun appendUserUtterance(deviceMac: String?, content: String?) {
    // Unlike the assistant reply writers, this runs without taking the mutex.
    AiVoiceChatRepository.instance.appendUserUtterance(deviceMac, content)
}
