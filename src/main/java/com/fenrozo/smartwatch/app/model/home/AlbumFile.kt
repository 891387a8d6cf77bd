/*
 * Describes one album media item, whose identity rests on path alone, so copies that differ in the
 * selection, favorite or optimized flags still compare equal.
 */
package com.fenrozo.smartwatch.app.model.home

data class AlbumFile(
    val path: String,
    val isPhotos: Boolean,
    val isVideo: Boolean,
    val isAudio: Boolean = false,
    val dateAdded: Long,
    var isSelected: Boolean = false,
    var isFavorite: Boolean = false,
    val duration: Long = 0L,
    var isOptimized: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        return other is AlbumFile && other.path == path
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }
}
