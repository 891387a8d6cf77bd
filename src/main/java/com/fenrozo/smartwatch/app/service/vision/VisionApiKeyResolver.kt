/*
 * Holds a token set at runtime in a volatile field; effective() returns that token trimmed, or an
 * empty string when it is blank.
 */
package com.fenrozo.smartwatch.app.service.vision

object VisionApiKeyResolver {

    @Volatile
    var httpToken: String = ""
        private set

    fun effective(): String = computeEffective(httpToken)

    fun updateHttpToken(token: String) {
        httpToken = token
    }
}

fun computeEffective(httpToken: String): String {
    val fromToken = httpToken.trim()
    if (fromToken.isNotEmpty()) return fromToken
    return ""
}
