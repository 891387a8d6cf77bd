/*
 * Adds a suspending MineProfileViewModel extension that simply delegates to
 * RoomAuthHelper.clearAll.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.utils.RoomAuthHelper

/**
 * 清理房间号询问授权
 */
suspend fun MineProfileViewModel.clearRoomAuth() {
    RoomAuthHelper.clearAll()
}
