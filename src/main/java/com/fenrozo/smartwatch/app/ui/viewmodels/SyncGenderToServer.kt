/*
 * Saves the chosen gender on the current user's record through dbAuthRepository, keyed by email.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.network.enums.GenderEnum

/**
 * 同步性别到服务器
 * @param genderEnum 性别枚举
 */
suspend fun MineProfileViewModel.syncGenderToServer(genderEnum: GenderEnum) {
    try {
        val currentUser = dbAuthRepository.getCurrentUser()
        if (currentUser != null) {
            dbAuthRepository.updateUserInfo(
                email = currentUser.email,
                gender = genderEnum.code.toString()
            )
        }
    } catch (e: Exception) {
        logE("syncGenderToServer", "更新本地数据库失败", e)
    }
}
