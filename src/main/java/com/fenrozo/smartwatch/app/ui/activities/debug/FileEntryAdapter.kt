/*
 * Feeds a list of file entries into a RecyclerView. Each row shows the entry's name and a checkbox
 * whose state comes from a caller-supplied set of selected names, and row clicks and checkbox
 * clicks go back to the caller through separate callbacks.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.filetransfer.model.FileEntry
import com.fenrozo.smartwatch.app.R

internal class FileEntryAdapter(
    private val selectedNamesProvider: () -> Set<String>,
    private val onEntryClick: (FileEntry) -> Unit,
    private val onToggleBatchSelection: (FileEntry) -> Unit,
) : RecyclerView.Adapter<FileEntryViewHolder>() {

    private var entries: List<FileEntry> = emptyList()

    /**
     * Swaps in the whole list and rebinds every row, so selection changes made elsewhere also show
     * up after this call.
     */
    fun setEntries(list: List<FileEntry>) {
        entries = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileEntryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_file_entry, parent, false)
        return FileEntryViewHolder(view)
    }

    override fun onBindViewHolder(holder: FileEntryViewHolder, position: Int) {
        val entry = entries[position]
        holder.tvName.text = entry.name
        // Selection is matched by name, so two entries with the same name are checked and
        // unchecked together.
        val selected = selectedNamesProvider()
        holder.cbBatchSelect.isChecked = selected.contains(entry.name)

        // Listeners are set again on every bind because recycled holders would otherwise keep
        // calling back with the previous entry.
        holder.cbBatchSelect.setOnClickListener {
            onToggleBatchSelection(entry)
        }

        holder.itemView.setOnClickListener {
            onEntryClick(entry)
        }
    }

    override fun getItemCount(): Int = entries.size
}
