/*
 * Maps main-page indices 0 to 3 to named pages; fromPosition returns null for any index not
 * listed.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

enum class MainPagePosition(val position: Int) {
    HOME_NOT_LOGGED_IN(0),
    HOME_DETERMINATION(1),
    PHOTO_ALBUM(2),
    MINE(3);

    companion object {
        fun fromPosition(position: Int): MainPagePosition? {
            return entries.find { it.position == position }
        }
    }
}
