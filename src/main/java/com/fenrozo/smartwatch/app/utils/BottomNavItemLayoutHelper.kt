/*
 * Keeps a BottomNavigationView's items vertically centered. apply strips the view's own padding
 * and inset handling, turns off the active indicator and sets a starting item padding. It then
 * recomputes equal top and bottom item padding once in a posted task and again on every layout
 * change. adjustItemPadding measures only the first item and applies the result to the whole nav,
 * so it assumes that all items share one height and layout.
 */
package com.fenrozo.smartwatch.app.utils

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.fenrozo.smartwatch.app.R

/**
 * Bottom navigation bar item helper:
 * 1) Disables the item active indicator.
 * 2) Icon and text vertically centered: the item top/bottom padding is adjusted so that
 *    icon + gap + text sit in the middle of the item height.
 *
 * Usage:
 *   BottomNavItemLayoutHelper.apply(binding.navView)
 *
 * Icon and label views are looked up by the Material navigation_bar_item_* ids; if their heights
 * are not known yet, the icon size and label text size from resources are used as an estimate.
 */
object BottomNavItemLayoutHelper {

    /**
     * Apply to nav.
     *
     * The gap between icon and text and the minimum vertical item padding are read from resources.
     */
    fun apply(nav: BottomNavigationView) {
        val gapIconTextPx =
            nav.resources.getDimensionPixelSize(R.dimen.bottom_nav_icon_label_gap)
        val defaultPadPx =
            nav.resources.getDimensionPixelSize(R.dimen.bottom_nav_item_padding_vertical)

        // Both listeners hand the insets back untouched, replacing any inset handling on the view
        // so that system bars don't add padding; setPadding and the layout listener then hold the
        // padding at zero.
        ViewCompat.setOnApplyWindowInsetsListener(nav) { v, insets -> insets }
        nav.setOnApplyWindowInsetsListener { v, insets -> insets }
        nav.setPadding(0, 0, 0, 0)
        // Called by name through reflection; if the view has no such method, the call does
        // nothing.
        invokeSetter(nav, "setItemActiveIndicatorEnabled", false)

        invokeSetter(nav, "setItemGravity", android.view.Gravity.CENTER_HORIZONTAL)
        // This is the starting padding and also the lower bound that adjustItemPadding uses.
        nav.itemPaddingTop = defaultPadPx
        nav.itemPaddingBottom = defaultPadPx

        nav.addOnLayoutChangeListener(object : android.view.View.OnLayoutChangeListener {
            private var adjusting = false
            override fun onLayoutChange(
                v: android.view.View,
                l: Int,
                t: Int,
                r: Int,
                b: Int,
                oldL: Int,
                oldT: Int,
                oldR: Int,
                oldB: Int
            ) {
                // Runs before the adjusting check, so stray padding is cleared on every layout
                // pass.
                if (nav.paddingTop != 0 || nav.paddingBottom != 0 || nav.paddingLeft != 0 || nav.paddingRight != 0) {
                    nav.setPadding(0, 0, 0, 0)
                }
                // The flag is cleared only in a posted task, so layout passes set off by the
                // padding change itself before that task runs are skipped rather than recomputing
                // in a loop.
                if (adjusting) return
                adjusting = true
                try {
                    adjustItemPadding(nav, gapIconTextPx, defaultPadPx)
                } finally {
                    nav.post { adjusting = false }
                }
            }
        })
        // Posted to a later main-thread turn, when the item may have been measured;
        // adjustItemPadding returns early if it hasn't been.
        nav.post { adjustPaddingDeferred(nav, gapIconTextPx, defaultPadPx) }
    }

    private fun adjustPaddingDeferred(
        nav: BottomNavigationView,
        gapIconTextPx: Int, defaultPadPx: Int
    ) {
        adjustItemPadding(nav, gapIconTextPx, defaultPadPx)
    }


    // --- internal ---

    @SuppressLint("RestrictedApi")
    internal fun adjustItemPadding(
        nav: BottomNavigationView,
        gapIconTextPx: Int, defaultPadPx: Int
    ) {
        // The menu view is expected as the nav's first child and the items as its children; a
        // missing or non-ViewGroup level ends the call with no change.
        val menuView = nav.getChildAt(0) as? ViewGroup ?: return
        if (menuView.childCount == 0) return
        val anyItem = menuView.getChildAt(0) as? ViewGroup ?: return
        // Falls back to measuredHeight before layout; if both are zero, the item isn't measured
        // yet and a later layout call retries.
        val targetMaxItemHeight = anyItem.height.takeIf { it > 0 } ?: anyItem.measuredHeight
        if (targetMaxItemHeight <= 0) return

        
        val iconView =
            findIconContainer(anyItem) ?: return
        val labelGroup = findLabelContainer(anyItem)

        val iconH =
            iconView.height.takeIf { it > 0 } ?: iconView.measuredHeight.takeIf { it > 0 }
                ?: nav.resources.getDimensionPixelSize(R.dimen.bottom_nav_icon_size)

        // Approximates one text line as 1.25 times the label text size, so 32px becomes 40; this
        // is used only when the label has no height yet.
        val textLineHeightApprox =
            nav.resources.getDimensionPixelSize(R.dimen.bottom_nav_label_text_size) * 1.25f
        val labelVisible = labelGroup != null && labelGroup.visibility != View.GONE
        val textH = if (labelVisible && labelGroup != null) {
            (labelGroup.height.takeIf { it > 0 } ?: labelGroup.measuredHeight.takeIf { it > 0 } ?: textLineHeightApprox).toInt()
        } else 0
        // The gap is added only when a label is visible and has height, so icon-only items center
        // the icon alone.
        val gap = if (labelVisible && textH > 0) gapIconTextPx else 0

        val innerH = iconH + gap + textH
        // Example: a 56px item with a 24px icon, a 4px gap and 16px of text gives (56-44)/2 = 6,
        // which is raised to an 8px default padding; integer division drops an odd leftover pixel.
        val desiredTopTotal = ((targetMaxItemHeight - innerH) / 2).coerceAtLeast(defaultPadPx)
        // Differences of 1px or less are ignored, so rounding doesn't cause the padding to be set
        // again on every layout.
        if (kotlin.math.abs(nav.itemPaddingTop - desiredTopTotal) > 1) {
            nav.itemPaddingTop = desiredTopTotal
            nav.itemPaddingBottom = desiredTopTotal
        }
    }

    @SuppressLint("RestrictedApi")
    private fun findIconContainer(item: android.view.View): android.view.View? {
        return item.findViewById<android.view.View?>(com.google.android.material.R.id.navigation_bar_item_icon_container)
            ?: item.findViewById(com.google.android.material.R.id.navigation_bar_item_icon_view)
    }

    @SuppressLint("RestrictedApi")
    private fun findLabelContainer(item: android.view.View): android.view.View? {
        return item.findViewById<android.view.View?>(com.google.android.material.R.id.navigation_bar_item_labels_group)
            ?: item.findViewById(com.google.android.material.R.id.navigation_bar_item_small_label_view)
    }


    private fun invokeSetter(target: Any, name: String, arg: Any?) {
        // Takes the first public method with that name and one parameter; any exception from the
        // call is discarded.
        val m = target.javaClass.methods.firstOrNull { it.name == name && it.parameterTypes.size == 1 }
        m?.let { try { it.invoke(target, arg) } catch (_: Throwable) {} }
    }


}
