/*
 * Appends one user utterance row. A null MAC or null content skips it, and AiVoiceManager.mutex is
 * not taken.
 */
package com.fenrozo.smartwatch.app.service

import com.fenrozo.smartwatch.app.db.repository.AiVoiceChatRepository

/** 追加（append）本轮用户 utterance */
internal suspend fun appendUserUtterance(deviceMac: String?, content: String?) {
    if (deviceMac == null || content == null) return
    AiVoiceChatRepository.getInstance().appendUserUtterance(deviceMac, content)
}
