/*
 * Models one recording file with a millisecond duration and mutable playback and selection state,
 * and formats its name and duration for display.
 */
package com.fenrozo.smartwatch.app.model.home

import android.content.Context
import com.fenrozo.smartwatch.app.R

data class RecordingItem(
    val id: String,
    val fileName: String,
    val filePath: String,
    val duration: Long, // 毫秒
    var isPlaying: Boolean = false,
    var currentPosition: Long = 0,
    var isSelected: Boolean = false
) {
    fun getDisplayNumber(): String {
        // 从录音文件名中提取序号
        val number = fileName.substringBeforeLast(".mp3")
        // Only all-digit names are padded to four digits, so "7.mp3" gives "0007".
        return if (number.matches(Regex("\\d+"))) {
            number.padStart(4, '0')
        } else {
            number
        }
    }
    
    fun getFormattedDuration(context: Context): String {
        // Integer division truncates, so 59999 ms counts as 59 seconds.
        val totalSeconds = (duration / 1000).toInt()
        return when {
            totalSeconds < 60 -> {
                context.getString(R.string.duration_seconds, totalSeconds)
            }
            totalSeconds < 3600 -> {
                val minutes = totalSeconds / 60
                context.getString(R.string.duration_minutes, minutes)
            }
            else -> {
                val hours = totalSeconds / 3600
                val minutes = (totalSeconds % 3600) / 60
                context.getString(R.string.duration_hours_minutes, hours, minutes)
            }
        }
    }
}
