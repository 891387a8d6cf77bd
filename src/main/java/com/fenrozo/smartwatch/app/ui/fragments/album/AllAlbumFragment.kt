/*
 * Passes every album group through unfiltered, turning a null list into an empty one.
 */
package com.fenrozo.smartwatch.app.ui.fragments.album

import com.fenrozo.smartwatch.app.model.home.AlbumGroup

class AllAlbumFragment : BaseAlbumFragment() {
    override val fragmentType: FragmentType = FragmentType.ALL

    override fun filterGroups(groups: List<AlbumGroup>?): List<AlbumGroup> = groups ?: emptyList()
}
