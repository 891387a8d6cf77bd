/*
 * Writes a new nickname onto the current user's record through dbAuthRepository, keyed by that
 * user's email.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 将昵称同步到服务器
 * @param nickname 昵称
 */
suspend fun MineProfileViewModel.syncNicknameToServer(nickname: String) {
    try {
        val currentUser = dbAuthRepository.getCurrentUser()
        // With no current user, the call does nothing and logs nothing.
        if (currentUser != null) {
            dbAuthRepository.updateUserInfo(
                email = currentUser.email,
                nickname = nickname
            )
        }
    } catch (e: Exception) {
        logE("syncNicknameToServer", "更新本地数据库失败", e)
    }
}
