package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

// Shortens long values to "head...tail" so they stay readable in logs.
private fun String.abbreviate(maxLen: Int = 16): String {
    val trimmed = this.trim()
    if (trimmed.isEmpty()) return "(blank)"
    if (trimmed.length <= maxLen) return trimmed
    val head = (maxLen / 2).coerceAtLeast(4)
    // With maxLen 16, head 8 plus "..." plus tail 5 gives 16 chars; below 13, the floor of 4 makes
    // output exceed maxLen.
    val tail = (maxLen - head - 3).coerceAtLeast(4)
    return trimmed.take(head) + "..." + trimmed.takeLast(tail)
}

internal fun MultimodalDialogEndpoint.describeEndpoint(): String {
    return buildString {
        append("ws=")
        append(wsUrl.abbreviate(64))
        append(" workspace=")
        append(workspaceId.abbreviate())
        append(" app=")
        append(appId.abbreviate())
    }
}
