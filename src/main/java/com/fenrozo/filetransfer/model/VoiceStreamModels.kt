package com.fenrozo.filetransfer.model

/** 会话心跳 [VoiceStreamCommand.SESSION_HEARTBEAT] 的周期（毫秒）。 */
const val VOICE_SESSION_HEARTBEAT_PERIOD_MS: Long = 5_000L
