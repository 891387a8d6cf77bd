/*
 * Shows photo albums as a vertical list of date groups, each holding its own nested grid adapter
 * that is fed only a first slice of the group's files and grows by pages on request. Per-group
 * state lives in maps keyed by adapter position: child adapters, weak grid references, visible
 * counts and all-select flags. Bind wires each grid, animates the all-select button for the shared
 * select mode and pushes the visible slice. Selection changes inside a grid come back as a payload
 * rebind that only retitles the button, while setData carries each date's loaded depth across
 * refreshes.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.recyclerview.widget.RecyclerView

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.adapter.BaseAdapter
import com.fenrozo.smartwatch.app.databinding.ItemDateGroupBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.model.home.AlbumFile
import com.fenrozo.smartwatch.app.model.home.AlbumGroup
import com.fenrozo.smartwatch.app.utils.UIHelper
import com.luck.picture.lib.decoration.GridSpacingItemDecoration

import java.lang.ref.WeakReference

@SuppressLint("NotifyDataSetChanged")
class AlbumGroupAdapter : BaseAdapter<AlbumGroup, AlbumGroupAdapter.GroupViewHolder>() {

    /**
     * One child adapter per group index, created on first bind and reused afterwards; setData does
     * not clear it.
     */
    private val adaptersByGroup = LinkedHashMap<Int, AlbumFileAdapter>()
    /**
     * Weak, so recycled grids are not kept alive here; only requestGroupLayout reads it.
     */
    private val recyclerViewsByGroup = LinkedHashMap<Int, WeakReference<RecyclerView>>()
    /**
     * How many of a group's files are currently handed to its grid, always clamped to the group's
     * file count.
     */
    private val visibleCounts = LinkedHashMap<Int, Int>()
    /**
     * Paging step, also the fallback count wherever a position has no recorded value.
     */
    private val pageSize = 60
    private var selectMode = false
    /**
     * A missing entry counts as not all selected, because every read compares with true.
     */
    private val allSelectedByGroup = LinkedHashMap<Int, Boolean>()
    /**
     * Shared by every nested grid so photo cells recycle across groups instead of per group.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    private var photoClickListener: AlbumFileAdapter.OnPhotoClickListener? = null
    private val logTag = "AlbumGroupAdapter"

    inner class GroupViewHolder(
        private val binding: ItemDateGroupBinding
    ) : BaseAdapter.BaseViewHolder<AlbumGroup>(binding.root) {

        private var allSelectShown = false

        override fun bind(item: AlbumGroup, position: Int) {
            // Only on the first bind of a position: a fresh adapter, a false all-select flag and,
            // if none is recorded yet, an initial visible count.
            val groupAdapter = adaptersByGroup.getOrPut(position) {
                AlbumFileAdapter().also {
                    adaptersByGroup[position] = it
                    allSelectedByGroup[position] = false
                    visibleCounts.getOrPut(position) {
                        AlbumGridMeasure.initialVisibleCount(item.files.size, pageSize)
                    }
                }
            }

            binding.tvDate.text = item.dateHeader
            binding.photoVideoRecyclerView.apply {
                // Replaced only when missing, so a recycled holder keeps its existing layout
                // manager.
                if (layoutManager !is PhotoGridLayoutManager) {
                    layoutManager = PhotoGridLayoutManager(context, AlbumGridMeasure.SPAN_COUNT)
                }
                adapter = groupAdapter
                setRecycledViewPool(recycledViewPool)
                // The outer list does the scrolling and the grid lays out all its rows.
                isNestedScrollingEnabled = false
            }
            recyclerViewsByGroup[position] = WeakReference(binding.photoVideoRecyclerView)

            // Stops an in-flight show or hide before the current visibility is read below.
            binding.albumAllSelect.animate().cancel()
            val btn = binding.albumAllSelect
            val btnShown = btn.visibility == View.VISIBLE

            if (selectMode) {
                // Slides in from 50px to the right while fading in over 250 ms; if it is already
                // shown it just snaps to the final state.
                if (!btnShown) {
                    btn.alpha = 0f
                    btn.translationX = 50f
                    btn.visibility = View.VISIBLE
                    btn.animate()
                        .alpha(1f)
                        .translationX(0f)
                        .setDuration(250)
                        .setInterpolator(DecelerateInterpolator())
                        .start()
                    allSelectShown = true
                } else {
                    btn.visibility = View.VISIBLE
                    btn.alpha = 1f
                    btn.translationX = 0f
                }
            } else {
                if (btnShown) {
                    // Fades and slides out over 200 ms and becomes INVISIBLE only at the end, so
                    // it keeps its layout space. A rebind during the fade still reads VISIBLE and
                    // restarts the hide.
                    btn.animate()
                        .alpha(0f)
                        .translationX(50f)
                        .setDuration(200)
                        .setInterpolator(AccelerateInterpolator())
                        .withEndAction {
                            btn.visibility = View.INVISIBLE
                        }
                        .start()
                    allSelectShown = false
                } else {
                    btn.visibility = View.INVISIBLE
                    btn.alpha = 0f
                    btn.translationX = 50f
                }
            }

            if (selectMode) {
                val isAllSelected = allSelectedByGroup[position] == true
                val btnTextRes = if (isAllSelected) R.string.cancel_all_select
                               else R.string.all_select
                binding.albumAllSelect.text = UIHelper.getString(btnTextRes)
            }

            // Captures this bind's position and item. setAll gets all of the group's files, not
            // just the visible slice. From "not all" the flag flips to true and the button offers
            // to cancel.
            binding.albumAllSelect.setOnClickListener {
                val nowAll = allSelectedByGroup[position] == true
                allSelectedByGroup[position] = !nowAll
                groupAdapter.setAll(allSelectedByGroup[position] == true, item.files)

                val buttonText = if (!nowAll) R.string.cancel_all_select else R.string.all_select
                binding.albumAllSelect.text = UIHelper.getString(buttonText)
            }

            // Holders are reused, so the spacing decoration is added only once per grid rather
            // than stacking on every bind.
            if (binding.photoVideoRecyclerView.itemDecorationCount == 0) {
                binding.photoVideoRecyclerView.addItemDecoration(
                    GridSpacingItemDecoration(
                        AlbumGridMeasure.SPAN_COUNT,
                        AlbumGridMeasure.SPACING_PX,
                        true
                    )
                )
            }

            groupAdapter.setOnPhotoClickListener(photoClickListener)
            // The flag is true only when every item shown in the grid is selected, e.g. 60 of 60.
            // A payload change retitles the button without a full rebind.
            groupAdapter.setOnSelectionChangedListener { _, _ ->
                val selectedCount = groupAdapter.getSelectedCount()
                val itemCount = groupAdapter.getItemCount()
                val allSelected = itemCount > 0 && selectedCount == itemCount
                allSelectedByGroup[position] = allSelected

                notifyItemChanged(position, PAYLOAD_SELECT_ALL)
            }

            // Example: a recorded count of 60 for a group of 45 files becomes 45, and the grid
            // receives files 0 to 44.
            val visibleCount = visibleCounts[position] ?: AlbumGridMeasure.initialVisibleCount(item.files.size, pageSize)
            val adjustedVisibleCount = visibleCount.coerceAtMost(item.files.size)
            visibleCounts[position] = adjustedVisibleCount
            val showFiles = item.files.take(adjustedVisibleCount)
            AppLog.d(logTag, "分组[$position] bind: 总文件数=${item.files.size}, 当前显示=$adjustedVisibleCount, 剩余=${item.files.size - adjustedVisibleCount}")
            groupAdapter.setData(showFiles)
        }

        /**
         * Only the button text changes here; visibility and animation belong to the full bind.
         */
        fun updateSelectAllState(isAllSelected: Boolean) {
            val buttonText = if (isAllSelected) R.string.cancel_all_select else R.string.all_select
            binding.albumAllSelect.text = UIHelper.getString(buttonText)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val binding = ItemDateGroupBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return GroupViewHolder(binding)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is checked. Any other update goes through the base adapter's full
        // bind.
        if (payloads.isNotEmpty() && payloads.first() == PAYLOAD_SELECT_ALL) {
            val isAllSelected = allSelectedByGroup[position] == true
            holder.updateSelectAllState(isAllSelected)
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    private fun requestGroupLayout(position: Int) {
        // Posted so it runs after the current pass. It relayouts the grid and its direct parent so
        // the outer row can grow to fit the appended rows.
        recyclerViewsByGroup[position]?.get()?.let { rv ->
            rv.post {
                requestLayoutWithParent(rv)
            }
        }
    }

    private fun requestLayoutWithParent(rv: RecyclerView) {
        rv.requestLayout()
        val viewPager = rv.parent as? android.view.View
        (viewPager?.requestLayout())
    }

    fun clearSelection() {
        // Resets the model flags in every group, then the child adapters and the all-select flags,
        // and finally rebinds everything.
        getData().forEach { group ->
            group.files.forEach { it.isSelected = false }
        }
        adaptersByGroup.values.forEach { adapter ->
            adapter.clearSelection()
        }
        allSelectedByGroup.keys.toList().forEach { position ->
            allSelectedByGroup[position] = false
        }
        notifyDataSetChanged()
    }

    fun getGroupVisibleCount(position: Int): Int {
        return visibleCounts[position] ?: pageSize
    }

    fun getSelectedCount(): Int {
        // Counts a file once per group it appears in, whereas getSelectedFiles removes duplicates
        // by path.
        return getData().sumOf { group -> group.files.count { it.isSelected } }
    }

    fun getSelectedFiles(): List<AlbumFile> {
        return getData()
            .flatMap { group -> group.files.filter { it.isSelected } }
            .distinctBy { it.path }
    }

    /**
     * Example with 150 files: 60 becomes 120, appending files 60 to 119, then 120 becomes 150, and
     * the next call returns false. If the group has no adapter yet, the count still grows, so its
     * first bind shows the larger slice, but false is returned.
     */
    fun loadMoreFilesForGroup(position: Int, group: AlbumGroup): Boolean {
        val currentVisible = visibleCounts[position] ?: pageSize
        val totalFiles = group.files.size
        if (currentVisible >= totalFiles) {
            AppLog.d(logTag, "分组[$position] 已加载完所有文件: $currentVisible/$totalFiles")
            return false
        }

        val newVisible = (currentVisible + pageSize).coerceAtMost(totalFiles)
        if (newVisible <= currentVisible) return false

        AppLog.i(logTag, "分组[$position] 外部触发上拉加载: 当前显示=$currentVisible, 追加${newVisible - currentVisible}个, 新总数=$newVisible, 总文件数=$totalFiles")
        visibleCounts[position] = newVisible
        val groupAdapter = adaptersByGroup[position]
        if (groupAdapter != null) {
            val newItems = group.files.subList(currentVisible, newVisible)
            if (newItems.isNotEmpty()) {
                groupAdapter.addItems(newItems)
                requestGroupLayout(position)
                return true
            }
        }
        return false
    }

    fun loadMoreFilesForVisibleGroups(visiblePositions: List<Int>, groups: List<AlbumGroup>): Boolean {
        var anyLoaded = false
        var totalNewItems = 0
        for (position in visiblePositions) {
            if (position < 0 || position >= groups.size) continue
            // Read before the call, so the logged and summed increase is new count minus old
            // count.
            val previousVisible = visibleCounts[position] ?: pageSize
            if (loadMoreFilesForGroup(position, groups[position])) {
                anyLoaded = true
                val newVisible = visibleCounts[position] ?: pageSize
                val added = newVisible - previousVisible
                totalNewItems += added
                AppLog.i(logTag, "loadMoreFilesForVisibleGroups: 分组[$position] 新增${added}个文件")
            }
        }
        if (anyLoaded) {
            AppLog.i(logTag, "批量加载完成: 共加载了 $totalNewItems 个新文件")
        }
        return anyLoaded
    }

    override fun setData(newData: List<AlbumGroup>) {
        // Keep each date group's loaded count across data refreshes
        val oldGroups = getData()
        // Keyed by date header, so loaded depth follows the date even when groups shift position.
        // A repeated header keeps the later group's count.
        val oldDateToVisibleCount = LinkedHashMap<String, Int>()
        for ((index, group) in oldGroups.withIndex()) {
            val visibleCount = visibleCounts[index]
            if (visibleCount != null) {
                oldDateToVisibleCount[group.dateHeader] = visibleCount
            }
        }

        visibleCounts.clear()
        // Every all-select button starts unselected after a refresh.
        allSelectedByGroup.clear()

        for ((index, group) in newData.withIndex()) {
            val initial = AlbumGridMeasure.initialVisibleCount(group.files.size, pageSize)
            val oldVisible = oldDateToVisibleCount[group.dateHeader]
            val visible = oldVisible ?: initial
            // Example: an old count of 180 for a date that now has 100 files becomes 100. A date
            // without an old count gets the initial count, and no count drops below the initial
            // count capped at the file count.
            visibleCounts[index] = visible.coerceAtMost(group.files.size).coerceAtLeast(initial.coerceAtMost(group.files.size))
        }

        super.setData(newData)
    }

    fun setOnPhotoClickListener(listener: AlbumFileAdapter.OnPhotoClickListener?) {
        photoClickListener = listener
        // The full rebind hands the new listener to each child adapter through bind.
        notifyDataSetChanged()
    }

    fun setSelect(select: Boolean) {
        selectMode = select
        // Only grids that have already been bound receive the mode; later ones get it when bind
        // creates them.
        adaptersByGroup.values.forEach { it.setSelect(selectMode) }
        if (select) {
            allSelectedByGroup.keys.toList().forEach { position ->
                allSelectedByGroup[position] = false
            }
        } else {
            // clearSelection already notifies, and the refresh below then runs bind, which
            // animates the buttons out.
            clearSelection()
        }
        notifyDataSetChanged()
    }

    fun toggleSelectFile(file: AlbumFile?) {
        if (file == null) return

        // The first group whose files contain the path wins, and the return ends the whole search.
        // If that group was never bound, nothing is toggled and its flag becomes false.
        getData().forEachIndexed { groupIndex, group ->
            group.files.forEach { fileInGroup ->
                if (fileInGroup.path == file.path) {
                    val groupAdapter = adaptersByGroup[groupIndex]
                    groupAdapter?.toggleSelectFile(file)
                    val selectedCount = groupAdapter?.getSelectedCount() ?: 0
                    val itemCount = groupAdapter?.getItemCount() ?: 0
                    allSelectedByGroup[groupIndex] = itemCount > 0 && selectedCount == itemCount
                    notifyItemChanged(groupIndex, PAYLOAD_SELECT_ALL)
                    return
                }
            }
        }
        AppLog.w(logTag, "toggleSelectFile: 文件不在任何分组中: ${file.path}")
    }

    companion object {
        /**
         * Compared by equality in onBindViewHolder to pick the text-only rebind.
         */
        private const val PAYLOAD_SELECT_ALL = "PAYLOAD_SELECT_ALL"
    }
}
