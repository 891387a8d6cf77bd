/*
 * Two choices a reset can target: mobile or email.
 */
package com.fenrozo.smartwatch.network.model.auth

enum class ResetType {
    MOBILE, EMAIL
}
