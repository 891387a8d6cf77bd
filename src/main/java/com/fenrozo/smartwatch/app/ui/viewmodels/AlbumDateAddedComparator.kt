package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlin.comparisons.compareValues

/**
 * 按 dateAdded 降序排列相册文件。
 */
internal class AlbumDateAddedComparator<T> : Comparator<T> {
    /**
     * second is compared before first, so the newest comes first. Any element that is not an AlbumFile
     * throws at the cast.
     */
    override fun compare(first: T, second: T): Int = compareValues(
        (second as com.fenrozo.smartwatch.app.model.home.AlbumFile).dateAdded,
        (first as com.fenrozo.smartwatch.app.model.home.AlbumFile).dateAdded
    )
}
