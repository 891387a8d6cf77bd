package com.fenrozo.smartwatch.app.ui.viewmodels

import kotlinx.coroutines.CompletableDeferred

/**
 * 等待 WAN 连接状态的 Deferred 结果。
 */
suspend fun WiFiViewModel.awaitWanStatusDeferred(
    deferred: CompletableDeferred<Boolean>
): Boolean = deferred.await()
