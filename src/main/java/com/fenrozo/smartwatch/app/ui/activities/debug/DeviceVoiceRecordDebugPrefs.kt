/*
 * Stores one boolean debug flag in a private SharedPreferences file, read by isRecordEnabled and
 * written by setRecordEnabled; it reads false until it has been set.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.content.Context
import androidx.core.content.edit

/**
 * 调试开关：语音会话时把设备上行的语音流同时录成文件（[DeviceVoiceStreamRecorder]）。
 */
object DeviceVoiceRecordDebugPrefs {
    private const val PREF_NAME = "device_voice_record_debug"
    /**
     * The key is public, so code outside this object can name the same entry.
     */
    const val KEY_RECORD_DEVICE_AUDIO: String = "record_device_audio"

    fun isRecordEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_RECORD_DEVICE_AUDIO, false)

    fun setRecordEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit { putBoolean(KEY_RECORD_DEVICE_AUDIO, enabled) }
    }
}
