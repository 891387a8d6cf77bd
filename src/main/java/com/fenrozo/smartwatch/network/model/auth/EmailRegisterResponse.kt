/*
 * Parcelable pair of user and session info, either of which may be null.
 */
package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class EmailRegisterResponse(
    val user: UserInfo?,
    val session: SessionInfo?
) : Parcelable
