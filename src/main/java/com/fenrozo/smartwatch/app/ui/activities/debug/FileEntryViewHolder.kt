/*
 * Keeps the name label and batch-select checkbox of one inflated file-entry row, so the adapter
 * binds them without looking the views up again.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.R

internal class FileEntryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvName: TextView = itemView.findViewById(R.id.tv_file_entry_name)
    val cbBatchSelect: CheckBox = itemView.findViewById(R.id.cb_batch_select)
}
