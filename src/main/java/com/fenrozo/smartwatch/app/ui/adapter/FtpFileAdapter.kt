/*
 * Lists FTPFile entries with a checkbox per row, and keeps the selection in a set held by the
 * adapter, apart from the list that ListAdapter diffs. Tapping a row toggles its file in the set
 * and reports it through onItemClick. Tapping the checkbox only toggles. selectAll, clearSelection
 * and getSelectedFiles let the host drive and read the selection.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.R
import org.apache.commons.net.ftp.FTPFile

class FtpFileAdapter(
    private val onItemClick: (FTPFile) -> Unit
) : ListAdapter<FTPFile, FtpFileAdapter.FileViewHolder>(FileDiffCallback()) {

    /**
     * Keyed by FTPFile equality. Because mutableSetOf keeps insertion order, getSelectedFiles
     * returns files in the order they were picked, or in list order after selectAll.
     */
    private val selectedFiles = mutableSetOf<FTPFile>()

    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_file_select)
        private val fileName: TextView = itemView.findViewById(R.id.tv_file_name)
        private val fileInfo: TextView = itemView.findViewById(R.id.tv_file_details)

        fun bind(file: FTPFile, isSelected: Boolean) {
            fileName.text = file.name
            // The detail line shows a folder or file label, then the size.
            val type = if (file.isDirectory) "文件夹" else "文件"
            val sizeStr = formatSize(file.size)
            fileInfo.text = "$type - $sizeStr"
            updateSelection(isSelected)
        }

        fun updateSelection(isSelected: Boolean) {
            checkBox.isChecked = isSelected
        }

        private fun formatSize(size: Long): String {
            // Each branch divides by the next power of 1024 and keeps one decimal: 500 gives "500
            // B", 1536 gives "1.5 KB" and 5242880 gives "5.0 MB". String.format uses the default
            // locale, so the decimal mark can be a comma.
            return when {
                size < 1024 -> "$size B"
                size < 1024 * 1024 -> "${String.format("%.1f", size / 1024.0)} KB"
                size < 1024 * 1024 * 1024 -> "${String.format("%.1f", size / (1024.0 * 1024))} MB"
                else -> "${String.format("%.1f", size / (1024.0 * 1024 * 1024))} GB"
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ftp_file, parent, false)
        return FileViewHolder(view)
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val file = getItem(position)
        holder.bind(file, selectedFiles.contains(file))
        // Listeners are set on each bind so they capture this position's file in a recycled
        // holder.
        holder.itemView.setOnClickListener {
            if (selectedFiles.contains(file)) {
                selectedFiles.remove(file)
            } else {
                selectedFiles.add(file)
            }
            // The checkbox is set from the set after toggling, so the view and the set stay in
            // step.
            holder.updateSelection(selectedFiles.contains(file))
            onItemClick(file)
        }
        // The CheckBox flips itself on click, and updateSelection then forces it to match the set.
        // Unlike a row tap, this path does not call onItemClick.
        holder.checkBox.setOnClickListener {
            if (selectedFiles.contains(file)) {
                selectedFiles.remove(file)
            } else {
                selectedFiles.add(file)
            }
            holder.updateSelection(selectedFiles.contains(file))
        }
    }

    fun clearSelection() {
        selectedFiles.clear()
        // Full rebind, because any visible checkbox may change.
        notifyDataSetChanged()
    }

    fun getSelectedFiles(): List<FTPFile> {
        // Returns a copy, so later selection changes do not alter the returned list.
        return selectedFiles.toList()
    }

    fun selectAll() {
        selectedFiles.clear()
        selectedFiles.addAll(currentList)
        notifyDataSetChanged()
    }

    class FileDiffCallback : DiffUtil.ItemCallback<FTPFile>() {
        override fun areItemsTheSame(oldItem: FTPFile, newItem: FTPFile): Boolean {
            // Entries with the same name and timestamp count as the same entry. A changed size on
            // an existing file is then a content change, not a removal and insert.
            return oldItem.name == newItem.name && oldItem.timestamp == newItem.timestamp
        }

        override fun areContentsTheSame(oldItem: FTPFile, newItem: FTPFile): Boolean {
            return oldItem == newItem
        }
    }
}
