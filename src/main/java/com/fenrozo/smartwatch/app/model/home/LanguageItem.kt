/*
 * Pairs a source language name with a target language name.
 */
package com.fenrozo.smartwatch.app.model.home

data class LanguageItem(
    val sourceLanguageName: String,
    val targetLanguageName: String
)
