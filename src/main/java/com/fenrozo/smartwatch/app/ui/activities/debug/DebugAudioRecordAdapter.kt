/*
 * Lists device voice recordings in a RecyclerView: each row shows the record's time, a duration,
 * packet and size line, and a play button whose label and colour follow the record's isPlaying
 * flag. setData replaces the whole backing list and redraws every row. Taps are handed to the
 * constructor callback with the bound record, so a change in play state shows only after the
 * caller passes updated items to setData again.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.R
import java.util.Locale

class DebugAudioRecordAdapter(
    private val onPlayClick: (DeviceVoiceRecordItem) -> Unit
) : RecyclerView.Adapter<DebugAudioRecordAdapter.ViewHolder>() {

    /**
     * The adapter keeps its own list, so changes the caller makes to the list it passed in do not
     * show until setData is called again.
     */
    private val records = ArrayList<DeviceVoiceRecordItem>()

    fun setData(items: List<DeviceVoiceRecordItem>) {
        records.clear()
        records.addAll(items)
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_debug_audio_record, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val record = records[position]
        
        holder.tvRecordTime.text = record.formattedTime
        // Example: durationSec 2.46 and frameCount 40 render as "时长: 2.5s (40包) · 大小: " followed
        // by formattedSize. %.1f needs a floating value and %d an integer, otherwise String.format
        // throws.
        holder.tvRecordInfo.text = String.format(
            Locale.getDefault(),
            "时长: %.1fs (%d包) · 大小: %s",
            record.durationSec,
            record.frameCount,
            record.formattedSize
        )
        
        // 更新播放按钮状态
        if (record.isPlaying) {
            holder.btnPlay.text = "⏹ 停止"
            holder.btnPlay.setBackgroundColor(Color.parseColor("#FF5252"))
        } else {
            holder.btnPlay.text = "▶ 播放"
            holder.btnPlay.setBackgroundColor(Color.parseColor("#2196F3"))
        }
        
        // The listener is reset on every bind, so a recycled holder never keeps the record of a
        // row it showed earlier.
        holder.btnPlay.setOnClickListener { onPlayClick(record) }
    }

    override fun getItemCount(): Int = records.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvRecordTime: TextView = itemView.findViewById(R.id.tv_record_time)
        val tvRecordInfo: TextView = itemView.findViewById(R.id.tv_record_info)
        val btnPlay: Button = itemView.findViewById(R.id.btn_play_record)
    }
}
