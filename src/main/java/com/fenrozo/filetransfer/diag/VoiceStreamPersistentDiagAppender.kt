/*
 * Single-method callback that the host installs as VoiceStreamDiagnostics.persistentDiagAppender.
 */
package com.fenrozo.filetransfer.diag

/**
 * 宿主实现的持久化诊断追加器，供 [VoiceStreamDiagnostics] 使用。
 */
interface VoiceStreamPersistentDiagAppender {
    fun append(message: String)
}
