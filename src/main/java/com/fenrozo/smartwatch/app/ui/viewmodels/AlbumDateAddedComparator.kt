package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlin.comparisons.compareValues

/**
 * 按 dateAdded 降序排列相册文件。
 */
internal class AlbumDateAddedComparator<T> : Comparator<T> {
    /**
     * o1 is compared before o, so the newest comes first. Any element that is not an AlbumFile
     * throws at the cast.
     */
    override fun compare(o: T, o1: T): Int = compareValues(
        (o1 as com.fenrozo.smartwatch.app.model.home.AlbumFile).dateAdded,
        (o as com.fenrozo.smartwatch.app.model.home.AlbumFile).dateAdded
    )
}
