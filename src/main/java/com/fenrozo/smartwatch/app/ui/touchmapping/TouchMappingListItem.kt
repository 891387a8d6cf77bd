/*
 * Rows for the touch mapping list: context headers and gesture rows from buildListItems, plus a
 * footer hint appended by withFooterHint.
 */
package com.fenrozo.smartwatch.app.ui.touchmapping

sealed class TouchMappingListItem {

    data class SectionHeader(
        val contextId: Int,
        val title: String
    ) : TouchMappingListItem()

    data class GestureRow(
        val rowId: String,
        val inputId: Int,
        val gestureId: Int,
        val gestureTitle: String,
        val actionTitle: String,
        val isBranch: Boolean,
        val showChevron: Boolean
    ) : TouchMappingListItem()

    data class FooterHint(
        val text: String
    ) : TouchMappingListItem()
}
