/*
 * Maps each screen to a folder and file inside the package: Home is 0/0.png, ProductInfo is
 * 1/0.png, and GestureTab(n) is 2/n.png, so GestureTab(3) resolves to "2/3.png".
 */
package com.fenrozo.smartwatch.app.utils

sealed class ProductImageScene {

    /** 首页 */
    data object Home : ProductImageScene()

    /** 产品信息页 */
    data object ProductInfo : ProductImageScene()

    /**
     * 手势检测 Tab，图片文件名为 [tabIndex].png（0.png、1.png、2.png，…）。
     */
    data class GestureTab(val tabIndex: Int) : ProductImageScene()

    internal fun folderName(): String = when (this) {
        Home -> "0"
        ProductInfo -> "1"
        is GestureTab -> "2"
    }

    internal fun fileName(): String = when (this) {
        Home, ProductInfo -> "0.png"
        is GestureTab -> "$tabIndex.png"
    }
}
