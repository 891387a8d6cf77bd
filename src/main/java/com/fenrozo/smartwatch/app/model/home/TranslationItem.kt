/*
 * Holds mutable source and target content strings for one translation.
 */
package com.fenrozo.smartwatch.app.model.home

data class TranslationItem(
    var sourceContent: String,
    var targetContent: String
)
