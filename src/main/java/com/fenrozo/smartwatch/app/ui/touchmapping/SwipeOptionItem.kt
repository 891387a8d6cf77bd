/*
 * One swipe choice: title, action summary, optional legacy mode (0, 1 or null).
 */
package com.fenrozo.smartwatch.app.ui.touchmapping

data class SwipeOptionItem(
    val title: String,
    val behaviorSummary: String,
    val legacyMode: Int? = null
)
