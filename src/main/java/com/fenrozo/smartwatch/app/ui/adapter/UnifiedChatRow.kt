/*
 * Holds one chat row's sort key, role, and optional text or image URL.
 */
package com.fenrozo.smartwatch.app.ui.adapter

data class UnifiedChatRow(
    val sortKey: Long,
    val role: Int,
    val text: String? = null,
    val imageUrl: String? = null,
)
