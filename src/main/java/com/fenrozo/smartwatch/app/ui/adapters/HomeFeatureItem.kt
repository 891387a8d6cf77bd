/*
 * Defines the closed set of entries a home feature list can switch over exhaustively, from titles
 * and placeholders to tappable cards. Each tappable card variant carries its own click handler as
 * a lambda, so data-class equality between two such cards also compares those lambda references.
 */
package com.fenrozo.smartwatch.app.ui.adapters

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction

/**
 * 内容卡片数据—— 模块标题
 */
sealed class HomeFeatureItem {

    /**
     * Carries only a string resource id, with no id or action of its own.
     */
    data class Header(
        val titleResId: Int
    ) : HomeFeatureItem()

    /**
     * 内容卡片数据—— APP快捷功能
     */
    data class AppCard(
        val id: Int,
        val titleResId: Int,
        val descResId: Int,
        val iconResId: Int,
        val action: () -> Unit
    ) : HomeFeatureItem()

    /**
     * 广告位数据
     */
    data class BannerCard(
        val id: Int,
        val imageResId: Int,
        val titleResId: Int,
        val action: () -> Unit
    ) : HomeFeatureItem()

    /**
     * 内容卡片数据 —— 智能拍摄
     */
    data class QuickCapture(
        val id: Int,
        val titleResId: Int,
        val iconResId: Int,
        val statusIconResId: Int,
        val captureAction: AiGlassesMediaCaptureAction,
        val action: () -> Unit
    ) : HomeFeatureItem()

    /**
     * 占位卡片（无功能）
     */
    object Placeholder : HomeFeatureItem()
}
