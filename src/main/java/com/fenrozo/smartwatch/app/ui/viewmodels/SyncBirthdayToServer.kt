/*
 * Stores a birthday string on the current user's record through dbAuthRepository, keyed by that
 * user's email.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 同步生日到服务器
 * @param birthday 生日
 */
suspend fun MineProfileViewModel.syncBirthdayToServer(birthday: String) {
    try {
        val currentUser = dbAuthRepository.getCurrentUser()
        if (currentUser != null) {
            dbAuthRepository.updateUserInfo(
                email = currentUser.email,
                birthday = birthday
            )
        }
    } catch (e: Exception) {
        logE("syncBirthdayToServer", "更新本地数据库失败", e)
    }
}
