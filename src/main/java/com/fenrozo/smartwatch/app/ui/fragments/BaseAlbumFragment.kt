/*
 * Provides the shared album screen logic for subclasses. It fills the subclass's RecyclerView with
 * an AlbumGroupAdapter, observes the view model's album groups and empty flag, and passes the
 * groups to the subclass's filterAndShow. A tap toggles selection while in edit mode and otherwise
 * opens a full-screen preview of every non-audio file. A long press enters edit mode first if
 * needed. initData must run before initListener, because both use the lateinit groupAdapter.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.model.home.AlbumFile
import com.fenrozo.smartwatch.app.model.home.AlbumGroup
import com.fenrozo.smartwatch.app.ui.adapter.AlbumFileAdapter
import com.fenrozo.smartwatch.app.ui.adapter.AlbumGroupAdapter
import com.fenrozo.smartwatch.app.ui.viewmodels.BaseAlbumViewModel
import com.fenrozo.smartwatch.app.utils.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia

/**
 * Subclasses supply the list, the empty view, an optional bottom bar, and the loading and
 * filtering steps.
 */
abstract class BaseAlbumFragment<VB : ViewDataBinding, VM : BaseAlbumViewModel>(@param:LayoutRes private val layoutId: Int) : BaseMvvmFragment<VB, VM>(layoutId) {

    protected lateinit var groupAdapter: AlbumGroupAdapter
    /**
     * True while in edit mode; it decides whether a tap selects a file or opens the preview.
     */
    protected var editFlag = false

    /**
     * Private preferences file named album_favorite, opened in initData and available to
     * subclasses.
     */
    protected lateinit var sp: SharedPreferences

    override fun initData(savedInstanceState: Bundle?) {
        sp = context?.getSharedPreferences("album_favorite", Context.MODE_PRIVATE)!!
        val albumList = recyclerView
        albumList.layoutManager = LinearLayoutManager(albumList.context)
        groupAdapter = AlbumGroupAdapter()
        albumList.adapter = groupAdapter
        recyclerView.adapter = groupAdapter
        observeData()
        loadData()
    }

    override fun initListener() {
        bindPhotoClickListener()
        setupBottomBarListeners()
    }

    // ==================== 抽象方法（子类实现）====================

    /** 子类重写：内部过滤条件 */
    abstract fun filterAndShow(groups: List<AlbumGroup>?)

    /** 子类重写：加载数据 */
    abstract fun loadData()

    /** 子类重写：底部栏监听 */
    protected open fun setupBottomBarListeners() {}

    abstract val recyclerView: RecyclerView
    abstract val emptyView: View
    abstract val bottomBar: View?
    // ==================== 编辑模式 ====================

    protected fun setSelectMode(selectMode: Boolean) {
        groupAdapter.setSelect(selectMode)
    }

    protected val selectedFiles: List<AlbumFile>
        get() = groupAdapter.getSelectedFiles()

    protected fun clearSelection() {
        groupAdapter.clearSelection()
    }

    /**
     * Edit mode keeps three things in step: editFlag, bottom bar visibility and the adapter's
     * select state. exitEditMode reverses all three.
     */
    protected open fun enterEditMode() {
        editFlag = true
        bottomBar?.visibility = View.VISIBLE
        groupAdapter.setSelect(true)
    }

    protected open fun exitEditMode() {
        editFlag = false
        bottomBar?.visibility = View.GONE
        groupAdapter.setSelect(false)
    }

    // ==================== 数据观察 ====================

    protected open fun observeData() {
        mViewModel.albumGroups.observe(this) { groups ->
            filterAndShow(groups)
        }
        mViewModel.showEmptyView.observe(this) { showEmpty ->
            emptyView.visibility = if (showEmpty) View.VISIBLE else View.GONE
        }
    }

    // ==================== PictureSelector 预览 ====================

    protected open fun openPhotoPreview(photo: AlbumFile) {
        // The preview list and the index come from the same traversal order, so the index points
        // at the clicked file within the list.
        val allMedia = buildAllMediaList(photo)
        val currentIndex = findCurrentIndex(photo, allMedia)
        // Assigns the library's shared image engine before every preview.
        PictureSelectionConfig.imageEngine = GlideEngine.createGlideEngine()
        PictureSelector.create(this)
            .externalPicturePreview(currentIndex, allMedia, 0)
    }

    protected open fun buildAllMediaList(clickedPhoto: AlbumFile): List<LocalMedia> {
        val allMedia = mutableListOf<LocalMedia>()
        mViewModel.albumGroups.value?.forEach { group ->
            group.files.forEach { file ->
                if (!file.isAudio) {
                    val mimeType = if (file.isVideo) "video/*" else "image/*"
                    allMedia.add(LocalMedia.parseHttpLocalMedia(file.path, mimeType))
                }
            }
        }
        return allMedia
    }

    /**
     * Counts the non-audio files that come before the first path match. For example, with [image
     * a, audio b, video c], clicking c gives 1, which is c's position in buildAllMediaList.
     * Returns 0 when no path matches.
     */
    protected open fun findCurrentIndex(clickedPhoto: AlbumFile, allMedia: List<LocalMedia>): Int {
        var count = 0
        var found = false
        mViewModel.albumGroups.value?.forEach { group ->
            group.files.forEach { file ->
                if (!file.isAudio) {
                    if (!found && file.path == clickedPhoto.path) {
                        found = true
                    }
                    if (!found) count++
                }
            }
        }
        return if (found) count else 0
    }

    private fun bindPhotoClickListener() {
        groupAdapter.setOnPhotoClickListener(object : AlbumFileAdapter.OnPhotoClickListener {
            override fun onPhotoClick(photo: AlbumFile?, position: Int) {
                // Taps with no file are ignored.
                photo ?: return
                if (editFlag) {
                    groupAdapter.toggleSelectFile(photo)
                } else {
                    openPhotoPreview(photo)
                }
            }
            override fun onPhotoLongClick(photo: AlbumFile?, position: Int) {
                // A long press outside edit mode enters it first, then toggles the pressed file.
                if (!editFlag) {
                    enterEditMode()
                }
                groupAdapter.toggleSelectFile(photo)
            }
        })
    }
}
