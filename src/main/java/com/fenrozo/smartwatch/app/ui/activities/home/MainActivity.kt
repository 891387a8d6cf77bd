/*
 * Hosts the app's main screen: a ViewPager2 with one page per MainPagePosition, switched only
 * through a bottom navigation bar because swiping is disabled. Tab taps and pager callbacks call
 * MainViewModel.switchToPage, and the observers of currentPagePosition and pageChangeEvent move
 * the pager and highlight the matching tab in selectPage. Whether a device is bound is read from
 * the saved MAC in MySPUtils, from intent extras and from the ViewModel's isDeviceBound. That
 * result decides whether home routes to the determination page or launches the device guide, at
 * most once. Under the light skin each page restyles the status bar through ImmersionBar, and the
 * nav bar gets a rounded shadowed outline; other skins use a glow background instead.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.gyf.immersionbar.ImmersionBar
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityMainBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.fragments.HomeDeterminationFragment
import com.fenrozo.smartwatch.app.ui.fragments.MineFragment
import com.fenrozo.smartwatch.app.ui.fragments.PhotoAlbumFragment
import com.fenrozo.smartwatch.app.ui.viewmodels.MainViewModel
import com.fenrozo.smartwatch.app.utils.BottomNavItemLayoutHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils

/**
 * Main tab container; its setup runs from initView, and the device-binding check runs from both
 * initView and initData.
 */
class MainActivity : BaseMvvmActivity<ActivityMainBinding, MainViewModel>(
    R.layout.activity_main
) {

    private lateinit var viewPager: ViewPager2
    /**
     * Set on the first call to showDeviceGuide and never cleared, so one activity instance
     * launches the guide at most once even when several observers route home.
     */
    private var deviceGuideShown: Boolean = false
    /**
     * True only while syncBottomNavSelection sets the selected item in code, so the item listener
     * ignores that selection instead of calling switchToPage again.
     */
    private var ignoreNavSelection: Boolean = false
    private lateinit var bottomNavigationView: BottomNavigationView

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        viewPager = mBinding.viewPager
        bottomNavigationView = mBinding.bottomNavigation
        // With a null tint list the icons keep the colours of their own drawables instead of being
        // tinted by the view.
        bottomNavigationView.itemIconTintList = null
        BottomNavItemLayoutHelper.apply(bottomNavigationView)

        observeViewModel()

        setupBottomNavigation()
        setupViewPager(savedInstanceState)

        // Runs after the pager and nav are set up, because the refresh it may trigger reads the
        // ViewModel's page and may switch pages.
        checkDeviceBindingOnStart()

        // 处理返回键 (使用 OnBackPressedDispatcher)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Sends the whole task to the background instead of finishing, so this activity
                // and its pages stay alive.
                moveTaskToBack(true)
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // 初始化业务数据
        mViewModel.checkDeviceBindingStatus()
    }

    /**
     * 观察ViewModel的LiveData
     */
    private fun observeViewModel() {
        // 观察设备绑定状态变化
        mViewModel.isDeviceBound.observe(this) { isBound ->
            AppLog.i(TAG, "设备绑定状态变化: $isBound")
            // Before initialisation finishes, the isInitialized observer below does the refresh,
            // so a binding change only reroutes once that value is true.
            if (mViewModel.isInitialized.value == true) {
                refreshHomeOnUiThread()
            }
        }
        
        // 观察初始化完成状态
        mViewModel.isInitialized.observe(this) { initialized ->
            if (initialized) {
                AppLog.i(TAG, "ViewModel初始化完成，开始更新UI")
                // 在UI线程中安全更新
                refreshHomeOnUiThread()
            }
        }

        mViewModel.currentPagePosition.observe(this) { position ->
            AppLog.i(TAG, "当前页面位置变化: $position")
            // Both this observer and the event observer below go through selectPage, which does
            // nothing to the pager when it is already on that position.
            selectPage(position)
        }
        
        // 观察页面切换事件
        mViewModel.pageChangeEvent.observe(this) { position ->
            AppLog.i(TAG, "页面切换事件: $position")
            selectPage(position)
        }
        
        // 观察首页Fragment的更新事件
        mViewModel.shouldUpdateHomeFragment.observe(this) { shouldUpdate ->
            if (shouldUpdate) {
                refreshHomeOnUiThread()
                // LiveData hands its latest value to any observer that starts again, so the flag
                // has to be reset after handling or a later restart would route home a second
                // time.
                mViewModel.resetHomeFragmentUpdateFlag()
            }
        }
        
        // 开始监听设备绑定状态变化
        mViewModel.observeDeviceBindingChanges()
    }

    /**
     * 在开始时检查设备绑定状态
     */
    private fun checkDeviceBindingOnStart() {
        val boundMac = MySPUtils.getDeviceMac()
        val hasBoundMac = !boundMac.isNullOrBlank()
        // Absent extras read as false, so a plain launch takes the checkDeviceBindingStatus path.
        val preloadedStatus = intent.getBooleanExtra("isDeviceBound", false)
        val preloadedReady = intent.getBooleanExtra("isDeviceStatusLoaded", false)

        if (preloadedReady) {
            // The result equals hasBoundMac whatever the extra says: saved MAC present gives true,
            // no MAC gives false.
            val finalStatus = hasBoundMac && preloadedStatus || hasBoundMac
            AppLog.i(TAG, "使用预加载的设备绑定状态: $finalStatus (hasBoundMac=$hasBoundMac)")
            mViewModel.setDeviceBindingStatus(finalStatus)
            refreshHomeOnUiThread()
            return
        }

        AppLog.i(TAG, "没有预加载状态，开始检查设备绑定状态")
        mViewModel.checkDeviceBindingStatus()
    }

    /**
     * 跳转到添加设备引导页
     */
    private fun showDeviceGuide() {
        // Also guarded against a closing activity, since the refresh can run after a posted
        // callback.
        if (isFinishing || isDestroyed || deviceGuideShown) {
            return
        }
        deviceGuideShown = true

        AppLog.i(TAG, "未绑定设备，跳转添加设备引导页")
        SkinManager.reset()
        DeviceGuideActivity.launchClearTask(this)
    }

    /**
     * 设置底部导航栏
     */
    private fun setupBottomNavigation() {
        applyBottomNavSkinStyle()
        bottomNavigationView.setOnItemSelectedListener { item ->
            if (ignoreNavSelection) {
                return@setOnItemSelectedListener true
            }
            when (item.itemId) {
                R.id.nav_home -> {
                    // 已绑定进入首页，未绑定跳转引导页
                    val isBound = !MySPUtils.getDeviceMac().isNullOrBlank()
                        || mViewModel.isDeviceBound.value == true
                    if (isBound) {
                        mViewModel.switchToPage(MainPagePosition.HOME_DETERMINATION.position)
                    } else {
                        showDeviceGuide()
                    }
                    true
                }
                R.id.nav_album -> {
                    mViewModel.switchToPage(MainPagePosition.PHOTO_ALBUM.position)
                    true
                }
                R.id.nav_mine -> {
                    mViewModel.switchToPage(MainPagePosition.MINE.position)
                    true
                }
                else -> false
            }
        }
    }

    /**
     * 设置ViewPager
     */
    private fun setupViewPager(savedInstanceState: Bundle?) {
        val adapter = ViewPagerAdapter(this)
        // The adapter creates one page per MainPagePosition entry.
        viewPager.adapter = adapter
        
        // 禁用用户滑动，只允许通过底部导航栏切换
        viewPager.isUserInputEnabled = false
        
        // 设置预加载页面数量为1
        viewPager.offscreenPageLimit = 1
        // 清除默认的页面切换动画
        viewPager.setPageTransformer(null)
        
        // 根据设备绑定状态设置初始页面（只在首次创建时，旋转屏幕时不重置）
        if (savedInstanceState == null) {
            val boundMac = MySPUtils.getDeviceMac()
            val isDeviceCurrentlyBound = !boundMac.isNullOrBlank()
            // A blank or missing MAC starts on HOME_NOT_LOGGED_IN; applyHomeRouting later moves it
            // to HOME_DETERMINATION once bound.
            val initialPositionEnum = if (isDeviceCurrentlyBound) {
                MainPagePosition.HOME_DETERMINATION
            } else {
                MainPagePosition.HOME_NOT_LOGGED_IN
            }
            val initialPosition = initialPositionEnum.position
            // Jumps without animation, then tells the ViewModel and the nav bar so all three agree
            // from the start.
            viewPager.setCurrentItem(initialPosition, false)
            mViewModel.switchToPage(initialPosition)
            syncBottomNavSelection(initialPosition)
        }
        
        // 监听页面切换
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                syncBottomNavSelection(position)
                // selectPage sets the pager item, which calls back here; this check stops that
                // from calling switchToPage again for the same position.
                if (mViewModel.getCurrentPagePosition() != position) {
                    mViewModel.switchToPage(position)
                }
                if (SkinManager.isLight()) {
                    applyStatusBarStyle(position)
                }
            }
        })
        // Posted so it runs on the main thread after the pager is laid out, re-aligning tab,
        // ViewModel and status bar with the item actually shown.
        viewPager.post { syncPageOnLayout(this) }
    }

    /**
     * Positions with no MainPagePosition entry are logged and leave the selection unchanged.
     */
    private fun syncBottomNavSelection(position: Int) {
        val itemId = getNavItemIdForPosition(position)
        if (itemId == null) {
            AppLog.w(TAG, "未知页面位置: $position")
            return
        }
        if (bottomNavigationView.selectedItemId != itemId) {
            // Setting selectedItemId calls the item listener; the flag makes that call return
            // early, and finally clears it even if the set throws.
            ignoreNavSelection = true
            try {
                bottomNavigationView.selectedItemId = itemId
            } finally {
                ignoreNavSelection = false
            }
        }
    }

    /**
     * 选择页面（使用枚举方式）
     */
    private fun selectPage(position: Int) {
        syncBottomNavSelection(position)
        
        if (viewPager.currentItem != position) {
            // Always without animation, matching the disabled page transformer.
            viewPager.setCurrentItem(position, false)
        }
        if (SkinManager.isLight()) {
            applyStatusBarStyle(position)
        }
    }

    /**
     * 在主线程刷新首页
     */
    private fun refreshHomeOnUiThread() {
        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise, so observers and other callers can all use this.
        runOnUiThread { applyHomeRouting(this) }
    }

    /**
     * 根据页面位置设置状态栏样式
     */
    private fun applyStatusBarStyle(position: Int) {
        // Callers check the skin too, but this guard keeps non-light skins from ever receiving
        // these ImmersionBar settings.
        if (!SkinManager.isLight()) {
            return
        }
        when (MainPagePosition.fromPosition(position)) {
            // Both home variants draw under a transparent status bar with fitsSystemWindows off,
            // so their content starts at the top edge.
            MainPagePosition.HOME_NOT_LOGGED_IN,
            MainPagePosition.HOME_DETERMINATION -> {
                // 首页内容直接画到状态栏区域
                ImmersionBar.with(this)
                    .transparentStatusBar()
                    .statusBarDarkFont(true)
                    .navigationBarColorInt(SkinManager.resolveColor(this, R.attr.skinTabBarBg))
                    .navigationBarDarkIcon(true)
                    .fitsSystemWindows(false)
                    .init()
            }
            // Album and mine fit system windows and paint the status bar in the page background
            // colour; dark font is used in both branches.
            MainPagePosition.PHOTO_ALBUM,
            MainPagePosition.MINE -> {
                // 状态栏使用页面背景色
                ImmersionBar.with(this)
                    .statusBarColorInt(SkinManager.resolveColor(this, R.attr.skinBgPage))
                    .statusBarDarkFont(true)
                    .navigationBarColorInt(SkinManager.resolveColor(this, R.attr.skinTabBarBg))
                    .navigationBarDarkIcon(true)
                    .fitsSystemWindows(true)
                    .init()
            }
            // Unknown positions keep whatever status bar style is already applied.
            null -> {
            }
        }
    }

    override fun initImmersionBar() {
        if (SkinManager.isLight()) {
            // This override can run when viewPager is not yet assigned, so it falls back to the
            // determination page's style.
            val position = if (::viewPager.isInitialized) {
                viewPager.currentItem
            } else {
                MainPagePosition.HOME_DETERMINATION.position
            }
            applyStatusBarStyle(position)
        } else {
            // Non-light skins use the base class's immersion setup.
            super.initImmersionBar()
        }
    }

    /**
     * 处理设备绑定成功
     */
    fun handleConnectOk() {
        AppLog.i(TAG, "设备绑定成功，更新状态")
        mViewModel.handleDeviceBound()
    }

    override fun onResume() {
        super.onResume()
        // Both lateinit fields are checked because onResume must not touch them if initView has
        // not set them.
        if (::viewPager.isInitialized) {
            val position = viewPager.currentItem
            if (::bottomNavigationView.isInitialized) {
                // Re-applies tab selection and status bar style for the page on screen each time
                // the activity resumes.
                syncBottomNavSelection(position)
            }
            if (SkinManager.isLight()) {
                applyStatusBarStyle(position)
            }
        }
    }

    private fun applyBottomNavSkinStyle() {
        bottomNavigationView.menu.findItem(R.id.nav_home)?.icon = createNavIconDrawable(
            R.mipmap.home_icon,
            R.mipmap.home_icon_click
        )
        bottomNavigationView.menu.findItem(R.id.nav_album)?.icon = createNavIconDrawable(
            R.mipmap.album_icon,
            R.mipmap.album_icon_click
        )
        bottomNavigationView.menu.findItem(R.id.nav_mine)?.icon = createNavIconDrawable(
            R.mipmap.my_icon,
            R.mipmap.my_icon_click
        )

        // Order matters: the first matching state wins, so selected or checked items get the
        // primary colour and the empty state is the fallback.
        val selectedState = intArrayOf(android.R.attr.state_selected)
        val checkedState = intArrayOf(android.R.attr.state_checked)
        val emptyState = intArrayOf()
        val colors = ColorStateList(
            arrayOf(selectedState, checkedState, emptyState),
            intArrayOf(
                SkinManager.resolveColor(this, R.attr.skinTextPrimary),
                SkinManager.resolveColor(this, R.attr.skinTextPrimary),
                SkinManager.resolveColor(this, R.attr.skinTextSecondary)
            )
        )
        bottomNavigationView.itemTextColor = colors

        val isLight = SkinManager.isLight()
        val density = resources.displayMetrics.density
        // Light skin: the container's background is removed and clipping turned off up to its
        // parent so the nav bar's own rounded shadow can draw outside its bounds.
        if (isLight) {
            // 去除 Container 的背景，由导航栏自身绘制圆角背景和阴影
            mBinding.bottomNavContainer.background = null
            // 不裁剪子 View，使阴影可以绘制到容器之外
            mBinding.bottomNavContainer.clipChildren = false
            mBinding.bottomNavContainer.clipToPadding = false
            (mBinding.bottomNavContainer.parent as? ViewGroup)?.clipChildren = false
            // 8dp of elevation in pixels; at density 3 that is 24px.
            bottomNavigationView.elevation = 8f * density
            bottomNavigationView.clipToOutline = false
            bottomNavigationView.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // Half the height gives a pill shape, e.g. 168px tall gives radius 84; before
                    // layout the height is 0, so 30dp is used.
                    val radius = if (view.height > 0) view.height / 2f else 30f * density
                    outline.setRoundRect(0, 0, view.width, view.height, radius)
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Shadow colours are only settable from API 28; these are black at about 10% and
                // 15% alpha.
                bottomNavigationView.outlineAmbientShadowColor = Color.argb(0x19, 0, 0, 0)
                bottomNavigationView.outlineSpotShadowColor = Color.argb(0x26, 0, 0, 0)
            }
            (bottomNavigationView.background as? GradientDrawable)?.apply {
                setColor(SkinManager.resolveColor(this@MainActivity, R.attr.skinTabBarBg))
                // Half a dp rounded down, but never below 1px: density 1.5 gives 0.75, which
                // becomes 0 and is raised to 1; density 4 gives 2.
                val strokeW = (0.5f * density).toInt().coerceAtLeast(1)
                val strokeColor = Color.parseColor("#12000000")
                setStroke(strokeW, strokeColor)
            }
        } else {
            bottomNavigationView.elevation = 0f
            // A zero id is skipped, leaving the container's background as it was.
            val glowResId = SkinManager.resolveResId(this, R.attr.skinBottomNavGlow)
            if (glowResId != 0) {
                mBinding.bottomNavContainer.setBackgroundResource(glowResId)
            }
            (bottomNavigationView.background as? GradientDrawable)?.apply {
                setColor(SkinManager.resolveColor(this@MainActivity, R.attr.skinTabBarBg))
                // A zero width removes any stroke that a light setup drew earlier.
                setStroke(0, 0)
            }
        }
    }

    /**
     * Both images are looked up through SkinManager.img, so the icons follow the active skin.
     */
    private fun createNavIconDrawable(normalResId: Int, selectedResId: Int): Drawable {
        val normal = ContextCompat.getDrawable(this, SkinManager.img(normalResId))
        val selected = ContextCompat.getDrawable(this, SkinManager.img(selectedResId))

        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), selected)
            addState(intArrayOf(android.R.attr.state_checked), selected)
            // Added last as the fallback, because StateListDrawable uses the first state set that
            // matches the view's state.
            addState(intArrayOf(), normal)
        }
    }

    /**
     * The two home positions share the home tab, so that tab stays highlighted whichever variant
     * is shown.
     */
    private val MainPagePosition.navItemId: Int?
        get() = when (this) {
            MainPagePosition.HOME_NOT_LOGGED_IN,
            MainPagePosition.HOME_DETERMINATION -> R.id.nav_home
            MainPagePosition.PHOTO_ALBUM -> R.id.nav_album
            MainPagePosition.MINE -> R.id.nav_mine
        }

    private fun getNavItemIdForPosition(position: Int): Int? {
        return MainPagePosition.fromPosition(position)?.navItemId
    }

    // 从页面跳转到相册（底部导航）
    fun openPhotoAlbumTab() {
        mViewModel.switchToPage(MainPagePosition.PHOTO_ALBUM.position)
    }

    /**
     * ViewPager2 适配器
     */
    private inner class ViewPagerAdapter(fragmentActivity: FragmentActivity) : 
            FragmentStateAdapter(fragmentActivity) {
        
        /**
         * Pager positions therefore run from 0 to entry count minus one and are mapped back with
         * fromPosition.
         */
        override fun getItemCount(): Int = MainPagePosition.entries.size
        
        override fun createFragment(position: Int): Fragment {
            return when (MainPagePosition.fromPosition(position)) {
                // The not-bound home page is an empty Fragment with no content.
                MainPagePosition.HOME_NOT_LOGGED_IN -> {
                    val fragment = Fragment()
                    fragment
                }
                MainPagePosition.HOME_DETERMINATION -> HomeDeterminationFragment()
                MainPagePosition.PHOTO_ALBUM -> PhotoAlbumFragment()
                MainPagePosition.MINE -> MineFragment()
                // A position fromPosition cannot map still gets an empty Fragment, so the pager
                // never receives null.
                null -> {
                    AppLog.i(TAG, "未知页面: $position")
                    Fragment()
                }
            }
        }
    }

    /**
     * 已绑定时从新用户首页切到确定页，未绑定时跳转引导页。
     */
    private fun applyHomeRouting(activity: MainActivity) {
        // Same test as the home tab: saved MAC or ViewModel flag. It is re-read on every call, so
        // a MAC saved after start counts at once.
        val bound = !MySPUtils.getDeviceMac().isNullOrBlank() || activity.mViewModel.isDeviceBound.value == true
        if (bound) {
            // 若仍在新用户首页，切到确定页
            if (activity.mViewModel.getCurrentPagePosition() == MainPagePosition.HOME_NOT_LOGGED_IN.position) {
                activity.mViewModel.switchToPage(MainPagePosition.HOME_DETERMINATION.position)
            }
            return
        }
        activity.showDeviceGuide()
    }

    private fun syncPageOnLayout(activity: MainActivity) {
        // The posted callback can run after the activity has started finishing, and nothing below
        // should touch it then.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val currentItem = activity.viewPager.currentItem
        activity.syncBottomNavSelection(currentItem)
        if (activity.mViewModel.getCurrentPagePosition() != currentItem) {
            activity.mViewModel.switchToPage(currentItem)
        }
        if (SkinManager.isLight()) {
            activity.applyStatusBarStyle(currentItem)
        }
    }
}
