/*
 * Keeps only the files for which sp.getBoolean, keyed by the file path, returns true (an unset
 * path counts as false), then drops groups left empty; a null input yields an empty list.
 */
package com.fenrozo.smartwatch.app.ui.fragments.album

import com.fenrozo.smartwatch.app.model.home.AlbumGroup

class FavoriteAlbumFragment : BaseAlbumFragment() {
    override val fragmentType: FragmentType = FragmentType.FAVORITE

    override fun filterGroups(groups: List<AlbumGroup>?): List<AlbumGroup> {
        return groups?.map { group ->
            val filteredFiles = group.files.filter { albumFile ->
                sp.getBoolean(albumFile.path, false)
            }
            // copy keeps the group's other fields and replaces only its file list.
            group.copy(files = filteredFiles)
        }?.filter { group ->
            group.files.isNotEmpty()
        } ?: emptyList()
    }
}
