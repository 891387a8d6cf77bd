/*
 * Serves four album tabs to a ViewPager2 and keeps one shared AlbumViewModel and one bottom-menu
 * listener in step across them. Both values are stored in fields so that createFragment can hand
 * them to tabs built later. The setters also push them into tabs that already exist, which they
 * find through getFragment. Because of this, the setters may be called before or after the pager
 * creates its pages. refreshAllFragments and clearAllSelections act only on tabs currently held by
 * the host's child FragmentManager.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.fenrozo.smartwatch.app.ui.fragments.album.AllAlbumFragment
import com.fenrozo.smartwatch.app.ui.fragments.album.BaseAlbumFragment
import com.fenrozo.smartwatch.app.ui.fragments.album.FavoriteAlbumFragment
import com.fenrozo.smartwatch.app.ui.fragments.album.PhotosAlbumFragment
import com.fenrozo.smartwatch.app.ui.fragments.album.VideoAlbumFragment
import com.fenrozo.smartwatch.app.ui.viewmodels.AlbumViewModel

/**
 * 相册ViewPager2适配器
 * 管理四个Tab的Fragment
 */
class AlbumPagerAdapter(
    private val host: Fragment
) : FragmentStateAdapter(host) {
    
    // 外部传入的ViewModel，确保所有Fragment共享
    private var externalViewModel: AlbumViewModel? = null
    
    // 存储监听器，用于传递给Fragment
    private var onBottomMenuShowListener: BaseAlbumFragment.OnBottomMenuShowListener? = null
    
    companion object {
        /**
         * Positions double as tab indexes, and TAB_COUNT must match the number of cases handled in
         * createFragment.
         */
        const val TAB_ALL = 0
        const val TAB_PHOTOS = 1
        const val TAB_VIDEO = 2
        const val TAB_FAVORITE = 3
        const val TAB_COUNT = 4
    }
    
    override fun getItemCount(): Int = TAB_COUNT
    
    override fun createFragment(position: Int): Fragment {
        // Any position outside 0..3 falls back to a new AllAlbumFragment rather than failing.
        val fragment = when (position) {
            TAB_ALL -> AllAlbumFragment()
            TAB_PHOTOS -> PhotosAlbumFragment()
            TAB_VIDEO -> VideoAlbumFragment()
            TAB_FAVORITE -> FavoriteAlbumFragment()
            else -> AllAlbumFragment()
        }
        
        // 如果已经设置了外部ViewModel，传递给Fragment
        externalViewModel?.let {
            // Skipped until setExternalViewModel has run; a tab created earlier gets the value
            // later, when that setter reaches it through getFragment.
            fragment.setExternalViewModel(it)
        }
        
        // 传递监听器
        fragment.setOnBottomMenuShowListener(onBottomMenuShowListener)
        
        return fragment
    }
    
    /**
     * 设置外部ViewModel，确保所有Fragment共享
     */
    fun setExternalViewModel(viewModel: AlbumViewModel) {
        this.externalViewModel = viewModel
        // 同步更新已创建的Fragment
        (0 until itemCount).forEach { position ->
            val fragment = getFragment(position)
            // getFragment returns null for tabs not created yet, so they are skipped here and get
            // the value later in createFragment.
            if (fragment is BaseAlbumFragment) {
                fragment.setExternalViewModel(viewModel)
            }
        }
    }
    
    /**
     * 设置底部菜单显示监听器
     */
    fun setOnBottomMenuShowListener(listener: BaseAlbumFragment.OnBottomMenuShowListener?) {
        this.onBottomMenuShowListener = listener
        // 同步更新已创建的Fragment
        (0 until itemCount).forEach { position ->
            val fragment = getFragment(position)
            if (fragment is BaseAlbumFragment) {
                fragment.setOnBottomMenuShowListener(listener)
            }
        }
    }
    
    /**
     * 刷新所有Fragment的数据
     */
    fun refreshAllFragments() {
        (0 until itemCount).forEach { position ->
            val fragment = getFragment(position)
            if (fragment is BaseAlbumFragment) {
                fragment.refreshData()
            }
        }
    }
    
    /**
     * 清空所有Fragment的选择状态和编辑模式
     */
    fun clearAllSelections() {
        (0 until itemCount).forEach { position ->
            val fragment = getFragment(position)
            if (fragment is BaseAlbumFragment) {
                fragment.clearSelection()
                // For each created tab, the selection is cleared before edit mode is exited.
                fragment.exitEditMode()
            }
        }
    }
    
    /**
     * 获取指定位置的Fragment
     */
    fun getFragment(position: Int): Fragment? {
        // ViewPager2的Fragment tag遵循特定的命名规则
        return if (position < 0 || position >= itemCount) {
            // Out-of-range positions give null without touching the FragmentManager.
            null
        } else {
            // FragmentStateAdapter tags each page "f" plus its item id. getItemId keeps its
            // default here, where the id equals the position, so tab 2 is looked up as "f2".
            val tag = "f${getItemId(position)}"
            host.childFragmentManager.findFragmentByTag(tag)
        }
    }
}
