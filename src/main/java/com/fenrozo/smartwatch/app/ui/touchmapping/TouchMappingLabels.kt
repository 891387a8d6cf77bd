package com.fenrozo.smartwatch.app.ui.touchmapping

/**
 * When [hint] is blank, returns the same [List] instance (including zero rows);
 * otherwise returns a new list with a [TouchMappingListItem.FooterHint] appended.
 */
fun List<TouchMappingListItem>.withFooterHint(hint: String): List<TouchMappingListItem> {
    // Whitespace-only hints such as "  " also count as blank and add no footer.
    if (hint.isBlank()) return this
    return this + TouchMappingListItem.FooterHint(hint)
}
