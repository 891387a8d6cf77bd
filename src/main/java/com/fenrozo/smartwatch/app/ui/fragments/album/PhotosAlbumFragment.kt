/*
 * Narrows each album group to files flagged isPhotos and drops groups left with no files; a null
 * input yields an empty list rather than null.
 */
package com.fenrozo.smartwatch.app.ui.fragments.album

import com.fenrozo.smartwatch.app.model.home.AlbumGroup

class PhotosAlbumFragment : BaseAlbumFragment() {
    override val fragmentType: FragmentType = FragmentType.PHOTOS

    override fun filterGroups(groups: List<AlbumGroup>?): List<AlbumGroup> {
        return groups?.map { group ->
            val filteredFiles = group.files.filter { albumFile -> albumFile.isPhotos }
            group.copy(files = filteredFiles)
        }?.filter { group ->
            group.files.isNotEmpty()
        } ?: emptyList()
    }
}
