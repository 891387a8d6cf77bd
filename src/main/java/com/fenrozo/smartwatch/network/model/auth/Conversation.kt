/*
 * Holds one parcelable conversation entry for a device; role and type stay raw integer codes.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Conversation(
    val id: String,
    val deviceId: String,
    val role: Int,
    val type: Int,
    val content: String,
    val fileUrl: String,
    val createdAt: String
) : Parcelable
