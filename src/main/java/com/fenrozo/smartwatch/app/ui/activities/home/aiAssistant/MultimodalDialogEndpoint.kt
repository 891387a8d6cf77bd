package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

/**
 * 多模态会话接入点：WebSocket URL、workspace、appId。
 */
data class MultimodalDialogEndpoint(
    val wsUrl: String,
    val workspaceId: String,
    val appId: String
)
