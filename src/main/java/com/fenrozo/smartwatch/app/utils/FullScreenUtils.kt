/*
 * Sets up a Window for edge-to-edge drawing. Content is laid out under the system bars, the status
 * bar turns transparent with light icons, and layout limits are lifted. On API 28 and above,
 * content may also extend into the display cutout on the short edges.
 */
package com.fenrozo.smartwatch.app.utils

import android.graphics.Color
import android.os.Build
import android.view.Window
import android.view.WindowManager

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * 全屏工具类
 */
object FullScreenUtils {
    
    /**
     * 设置全屏模式（支持刘海屏）
     */
    fun setupFullScreen(window: Window) {
        // 启用沉浸式模式
        WindowCompat.setDecorFitsSystemWindows(window, false)
        
        // 设置状态栏透明
        window.statusBarColor = Color.TRANSPARENT
        
        // 状态栏使用浅色图标
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // False keeps the status bar icons light, for content behind them that is dark.
        windowInsetsController.isAppearanceLightStatusBars = false
        
        // 允许布局延伸到屏幕边界之外
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        
        // 支持刘海屏（Android 9.0+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val layoutParams = window.attributes
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // Assigning the attributes back to the window is what applies the new cutout mode.
            window.attributes = layoutParams
        }
    }
}
