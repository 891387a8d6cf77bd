/*
 * Avatar token response; domain and token both default to null.
 */
package com.fenrozo.smartwatch.app.network.model

data class AvatarTokenResponse(
    val domain: String? = null,
    val token: String? = null
)
