package com.fenrozo.smartwatch.app.manager.filetransfer

/** 连接到热点并绑定网络 */
internal suspend fun HotspotConnectAction(
    orch: FtpConnectionOrchestrator,
    ssid: String,
    password: String
): Boolean = orch.host.hotspotController().connector.connectAndBindNetwork(ssid, password, 6000L)
