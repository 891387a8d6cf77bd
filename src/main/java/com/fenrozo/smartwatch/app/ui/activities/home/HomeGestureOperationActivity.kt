/*
 * Shows a gesture-settings screen as swipeable pages under a tab bar, in one of two layouts: a
 * fixed pair of touchpad and button pages, or one page per input id. GestureOperationViewModel
 * chooses the layout: it is reloaded in initData and on every onResume, and its pageMode observer
 * swaps the ViewPager2 adapter and rebuilds the tabs. Touch-mapping events from the event bus are
 * passed to the view model, whose updates then reach the screen through the same observer. Every
 * tab rebuild detaches the previous TabLayoutMediator first, so the tab bar is only ever bound to
 * the current adapter.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesTouchMappingEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.databinding.ActivityHomeGestureOperationBinding
import com.fenrozo.smartwatch.app.ui.fragments.ButtonGestureFragment
import com.fenrozo.smartwatch.app.ui.fragments.TouchMappingModuleFragment
import com.fenrozo.smartwatch.app.ui.fragments.TouchpadGestureFragment
import com.fenrozo.smartwatch.app.ui.touchmapping.TouchMappingLabels
import com.fenrozo.smartwatch.app.ui.viewmodels.GestureOperationPageMode
import com.fenrozo.smartwatch.app.ui.viewmodels.GestureOperationViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeGestureOperationActivity :
    BaseActivity<ActivityHomeGestureOperationBinding>(R.layout.activity_home_gesture_operation) {

    /**
     * Created in initView and read by initData, initListener and onResume, so initView has to run
     * before them or the lateinit access throws.
     */
    private lateinit var gestureViewModel: GestureOperationViewModel
    /**
     * Holds the mediator from the last tab build so that a rebuild or onDestroy can detach it.
     */
    private var tabLayoutMediator: TabLayoutMediator? = null
    /**
     * Records which layout is showing; set by showStaticLegacy and showDynamicModules.
     */
    private var isStatic = true
    /**
     * Input ids of the dynamic pages, and an empty list while the static layout is shown.
     */
    private var currentInputIds: List<Int> = emptyList()

    override fun handleMsg(msg: Message?) {
        super.handleMsg(msg)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        gestureViewModel.loadFromRepository()
        gestureViewModel.loadProductImage()
    }

    override fun initListener() {
        super.initListener()
        // Loading keeps whatever is already shown, which is the static layout set in initView.
        // DynamicEmpty still yields one page, because DynamicModulesAdapter never reports fewer
        // than one item.
        gestureViewModel.pageMode.observe(this) { mode ->
            when (mode) {
                GestureOperationPageMode.Loading -> Unit
                GestureOperationPageMode.StaticLegacy -> showStaticLegacy()
                GestureOperationPageMode.DynamicEmpty -> showDynamicModules(emptyList())
                is GestureOperationPageMode.DynamicModules -> showDynamicModules(mode.inputIds)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.gesture_operation))
        gestureViewModel = ViewModelProvider(this)[GestureOperationViewModel::class.java]

        mBinding.viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // The tab strip is taken as the TabLayout's first child; if that child is not a
        // LinearLayout, the dividers and later styling are skipped.
        val tabStrip = mBinding.tabLayout.getChildAt(0) as? LinearLayout
        tabStrip?.apply {
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            dividerDrawable = ContextCompat.getDrawable(this@HomeGestureOperationActivity, R.drawable.tab_divider)
            dividerPadding = SizeUtils.dp2px(10f)
        }
        applyTabStyle()

        // Shown as the default until the view model publishes a page mode.
        showStaticLegacy()
    }

    override fun onDestroy() {
        // Unbinds the tabs from the pager before the activity is torn down.
        tabLayoutMediator?.detach()
        tabLayoutMediator = null
        super.onDestroy()
    }

    /**
     * Back finishes the screen directly. Other keys return false without calling super, so they
     * get no default handling here.
     */
    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return false
    }

    override fun onMessageEvent(event: Any?) {
        if (event is AIGlassesTouchMappingEvent) {
            onTouchMappingEvent(event)
        }
    }

    override fun onResume() {
        super.onResume()
        gestureViewModel.loadFromRepository()
        gestureViewModel.loadProductImage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTouchMappingEvent(event: AIGlassesTouchMappingEvent) {
        gestureViewModel.onTouchMappingEvent(event)
    }

    /**
     * Replaces the adapter on every call, so the pages are recreated for the new id list.
     */
    private fun showDynamicModules(inputIds: List<Int>) {
        isStatic = false
        currentInputIds = inputIds
        mBinding.viewPager.adapter = DynamicModulesAdapter(this, inputIds)
        val titles = buildDynamicTabTitles(inputIds)
        setupTabs(titles)
    }

    private fun showStaticLegacy() {
        isStatic = true
        currentInputIds = emptyList()
        val titles = arrayOf(getString(R.string.touchpad_gesture), getString(R.string.button_gesture))
        mBinding.viewPager.adapter = StaticTabsAdapter(this)
        setupTabs(titles)
    }

    // Input ids that occur more than once get a running number appended to their title.
    private fun buildDynamicTabTitles(inputIds: List<Int>): Array<String> {
        val countById = inputIds.groupingBy { it }.eachCount()
        val indexById = LinkedHashMap<Int, Int>()
        // Titles are built in list order. For ids [3, 5, 3] the counts are {3: 2, 5: 1}, so the
        // titles are "<title of 3> 1", "<title of 5>", "<title of 3> 2".
        return inputIds.map { id ->
            val base = TouchMappingLabels.inputIdTitle(this, id)
            // Every id in the list is a key in countById, so the 0 fallback is never reached.
            val total = countById[id] ?: 0
            if (total > 1) {
                val next = (indexById[id] ?: 0) + 1
                indexById[id] = next
                "$base $next"
            } else {
                base
            }
        }.toTypedArray()
    }

    private fun setupTabs(titles: Array<String>) {
        tabLayoutMediator?.detach()
        // With zero or one title the tab bar is hidden. An empty dynamic list gives zero titles
        // while its adapter still shows one page, so that page appears without tabs.
        if (titles.size > 1) {
            mBinding.tabLayout.visibility = android.view.View.VISIBLE
            val mediator = TabLayoutMediator(
                mBinding.tabLayout,
                mBinding.viewPager
            ) { tab, position ->
                bindTabTitle(titles, tab, position)
            }
            mediator.attach()
            tabLayoutMediator = mediator
            // Posted so that the styling runs after the mediator has created the tab views it
            // adjusts.
            mBinding.tabLayout.post {
                applyTabStyle()
            }
        } else {
            mBinding.tabLayout.visibility = android.view.View.GONE
        }
    }

    private fun bindTabTitle(titles: Array<String>, tab: TabLayout.Tab, position: Int) {
        // Positions with no matching title get an empty label instead of throwing.
        tab.text = titles.getOrNull(position) ?: ""
    }

    // Stretches the tab strip and its tabs to full height and centers single-line titles.
    private fun applyTabStyle() {
        // Forces the strip and each tab to the TabLayout's full height and removes vertical
        // padding and minimum height, so the centred single-line titles sit in the middle of the
        // bar.
        val tabStrip = mBinding.tabLayout.getChildAt(0) as? LinearLayout ?: return
        val stripLp = tabStrip.layoutParams
        stripLp.height = ViewGroup.LayoutParams.MATCH_PARENT
        tabStrip.layoutParams = stripLp
        tabStrip.gravity = Gravity.CENTER_VERTICAL
        for (i in 0 until tabStrip.childCount) {
            val tabView = tabStrip.getChildAt(i)
            val tabLp = tabView.layoutParams
            tabLp.height = ViewGroup.LayoutParams.MATCH_PARENT
            tabView.layoutParams = tabLp
            tabView.minimumHeight = 0
            tabView.setPaddingRelative(tabView.paddingStart, 0, tabView.paddingEnd, 0)
            if (tabView is LinearLayout) {
                tabView.gravity = Gravity.CENTER
            }
            // The tab's title view is located by searching its children, not taken from a fixed
            // position.
            val textView = findTextView(tabView)
            if (textView != null) {
                textView.maxLines = 1
                textView.isSingleLine = true
                textView.ellipsize = TextUtils.TruncateAt.END
                textView.includeFontPadding = false
                textView.gravity = Gravity.CENTER
                textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                textView.setLineSpacing(0f, 1f)
            }
        }
        tabStrip.requestLayout()
    }

    /**
     * Searches depth-first and returns the first TextView found: the view itself, otherwise its
     * children in order. Returns null when no TextView exists.
     */
    private fun findTextView(view: View): TextView? {
        if (view is TextView) {
            return view
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val found = findTextView(view.getChildAt(i))
                if (found != null) {
                    return found
                }
            }
        }
        return null
    }

    private class DynamicModulesAdapter(
        activity: FragmentActivity,
        private val inputIds: List<Int>
    ) : FragmentStateAdapter(activity) {

        override fun getItemCount(): Int {
            // Reports at least one page, so an empty id list still shows a single page.
            return inputIds.size.coerceAtLeast(1)
        }

        override fun createFragment(position: Int): Fragment {
            return if (inputIds.isEmpty()) {
                // With no ids, the single page is created with input id 1 and its position.
                TouchMappingModuleFragment.newInstance(1, position)
            } else {
                // Each page receives its own input id and its position.
                TouchMappingModuleFragment.newInstance(inputIds[position], position)
            }
        }
    }

    private inner class StaticTabsAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

        override fun getItemCount(): Int {
            return 2
        }

        /**
         * Only positions 0 and 1 occur, because getItemCount returns 2; any other position throws.
         */
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> TouchpadGestureFragment.newInstance(position)
                1 -> ButtonGestureFragment.newInstance(position)
                else -> throw IllegalArgumentException("Invalid position $position")
            }
        }
    }
}
