/*
 * Writes a new avatar URL onto the current user's record through dbAuthRepository, using that
 * user's email as the key.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 将头像同步到服务器
 * @param avatarUrl 头像URL
 */
suspend fun MineProfileViewModel.syncAvatarToServer(avatarUrl: String) {
    try {
        val currentUser = dbAuthRepository.getCurrentUser()
        // With no current user, nothing is written and nothing is logged.
        if (currentUser != null) {
            dbAuthRepository.updateUserInfo(
                email = currentUser.email,
                avatar = avatarUrl
            )
        }
    } catch (e: Exception) {
        logE("syncAvatarToServer", "更新本地数据库失败", e)
    }
}
