/*
 * Pairs a date header string with the album files listed under it.
 */
package com.fenrozo.smartwatch.app.model.home

data class AlbumGroup(
    val dateHeader: String,
    val files: List<AlbumFile>
)
