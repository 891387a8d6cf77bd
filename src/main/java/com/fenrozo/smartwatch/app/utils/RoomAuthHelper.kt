/*
 * Runs AuthRepository calls on the IO dispatcher and stops their exceptions from reaching callers.
 * The suspend functions switch threads with withContext. The two callback variants launch a
 * coroutine in a new IO scope, so the callback runs on a background thread. A failed query returns
 * false or null, while failures in logout, clearAll and exitLogin are ignored or only logged.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.db.entity.UserAccount
import com.fenrozo.smartwatch.app.db.repository.AuthRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Room 认证辅助类（快捷方法）
 */
object RoomAuthHelper {

    /**
     * 检查登录状态（后台线程）
     */
    fun checkLoginStatusInBackground(callback: (Boolean) -> Unit) {
        // The scope is not tied to any lifecycle, so the check finishes even if the caller has
        // gone. Callers that touch UI must switch to the main thread themselves.
        CoroutineScope(Dispatchers.IO).launch {
            val loggedIn = isLoggedIn()
            callback(loggedIn)
        }
    }

    /**
     * 检查是否已登录
     */
    suspend fun isLoggedIn(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                AuthRepository.instance.isLoggedIn()
            } catch (e: Exception) {
                // Only the message is logged, and a failed check is reported as not logged in.
                AppLog.i("RoomAuthHelper", "isLoggedIn: ${e.message}")
                false
            }
        }
    }

    /**
     * 获取当前用户（后台线程）
     */
    fun getCurrentUserInBackground(callback: (UserAccount?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val user = getCurrentUser()
            callback(user)
        }
    }

    /**
     * 获取当前用户
     */
    suspend fun getCurrentUser(): UserAccount? {
        return withContext(Dispatchers.IO) {
            try {
                AuthRepository.instance.getCurrentUser()
            } catch (e: Exception) {
                // The error is dropped without logging, so null means either no current user or a
                // failed lookup.
                null
            }
        }
    }

    /**
     * 登出
     */
    suspend fun logout() {
        withContext(Dispatchers.IO) {
            try {
                AuthRepository.instance.logout()
            } catch (e: Exception) {
                // 登出异常不影响主流程
            }
        }
    }

    /**
     * 清除所有数据
     */
    suspend fun clearAll() {
        withContext(Dispatchers.IO) {
            try {
                AuthRepository.instance.clearAll()
            } catch (e: Exception) {
                // 清除数据异常不影响主流程
            }
        }
    }

    /**
     * 指定退出登录会话。
     */
    suspend fun exitLogin(email: String) {
        withContext(Dispatchers.IO) {
            try {
                AuthRepository.instance.exitLogin(email)
            } catch (e: Exception) {
                AppLog.i("RoomAuthHelper", "exitLogin: ${e.message}")
            }
        }
    }

}
