/*
 * One dialog line with original and translated text, plus mutable playing, selected and dbId
 * state.
 */
package com.fenrozo.smartwatch.app.model.home

data class DialogTranslationItem(
    val id: String, // 对话ID
    var originalText: String,
    var translatedText: String,
    val isLeft: Boolean, // true左边，false右边
    var isPlaying: Boolean = false,
    var dbId: Long = 0,
    var isSelected: Boolean = false
)
