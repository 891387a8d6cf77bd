/*
 * Wraps the user-account DAO in a lazily built, process-wide repository whose suspend methods
 * read, save, update and delete the stored account. Both the instance property and getInstance
 * build it on first use from DBHelper's database. saveLoginUser wipes the table before writing, so
 * it leaves exactly one account. Updates re-read the row by email so callers get what the DAO now
 * holds. The methods ending in Java start the matching suspend call on a new IO coroutine and
 * return at once, with no result or completion signal for the caller.
 */
package com.fenrozo.smartwatch.app.db.repository

import com.fenrozo.smartwatch.app.db.DBHelper
import com.fenrozo.smartwatch.app.db.dao.UserAccountDao
import com.fenrozo.smartwatch.app.db.entity.UserAccount
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 认证与账户数据仓库
 *
 * 提供用户账户的数据访问功能，包括:
 * - 用户登录状态管理
 * - 当前用户信息获取
 * - 登录/登出操作
 * - 用户信息更新
 */
class AuthRepository private constructor(private val userDao: UserAccountDao) {

    companion object {
        /** 单例实例 */
        @Volatile
        private var INSTANCE: AuthRepository? = null

        /**
         * 获取仓库单例实例
         *
         * @return AuthRepository 实例
         */
        /** Kotlin 调用方既用 `instance` 也用 `getInstance()` */
        @get:JvmName("instance")
        val instance: AuthRepository get() = getInstance()

        @JvmStatic
        fun getInstance(): AuthRepository {
            // Double-checked locking: the unlocked read of the @Volatile field is the fast path,
            // and the field is checked again inside the lock so that two threads racing past the
            // first check don't build two repositories.
            return INSTANCE ?: synchronized(this) {
                // Because synchronized is inline, this return leaves getInstance directly with the
                // instance another thread already stored.
                INSTANCE?.let { return it }
                val db = DBHelper.getDatabase()
                val instance = AuthRepository(db.userAccountDao())
                INSTANCE = instance
                instance
            }
        }
    }

    /**
     * 检查用户是否已登录
     *
     * @return Boolean 是否已登录
     */
    suspend fun isLoggedIn(): Boolean {
        // A missing row counts as logged out, so only a present row whose flag is true yields
        // true.
        val currentUser = userDao.getCurrentUser()
        AppLog.d("AuthRepository","isLoggedIn: ${currentUser?.isLoggedIn}")
        return currentUser?.isLoggedIn == true
    }

    /**
     * 获取当前用户
     *
     * @return UserAccount? 当前用户，可能为 null
     */
    suspend fun getCurrentUser(): UserAccount? {
        return userDao.getCurrentUser()
    }

    /**
     * 保存用户登录信息
     *
     * @param email 邮箱
     * @param isLoggedIn 是否登录状态
     * @return UserAccount 保存后的用户
     */
    suspend fun saveLoginUser(
        email: String,
        userId: String? = null,
        token: String? = null,
        mobile: String? = null,
        avatar: String? = null,
        name: String? = null,
        gender: String? = null,
        birthday: String? = null,
        height: Int = 0,
        weight: Int = 0,
        targetSteps: Int = 0,
        targetSleep: Int = 0,
        sitRemind: Int = 0,
        distanceUnit: Int = 0,
        weightUnit: Int = 0,
        heightUnit: Int = 0,
        isLoggedIn: Boolean
    ): UserAccount {
        val userAccount = UserAccount(
            email = email,
            userId = userId, token = token, mobile = mobile, avatar = avatar, name = name, gender = gender, birthday = birthday, height = height, weight = weight,
            targetSteps = targetSteps, targetSleep = targetSleep,
            sitRemind = sitRemind, distanceUnit = distanceUnit,
            weightUnit = weightUnit, heightUnit = heightUnit,
            isLoggedIn = isLoggedIn
        )
        // Every stored account is deleted first. Fields not passed here take the UserAccount
        // defaults rather than the old row's values, and deviceId is one of them.
        userDao.deleteAll()

        userDao.upsert(userAccount)
        // This first read only feeds the log line. The returned value comes from a second read,
        // and !! throws a NullPointerException if no row matches the email.
        val data = userDao.getByEmail(email)
        AppLog.d("AuthRepository","savaLoginUser: ${data?.isLoggedIn}")
        return userDao.getByEmail(email)!!
    }

    /**
     * 更新用户信息
     *
     * @param email 邮箱
     * @param avatar 头像（可选）
     * @param name 昵称（可选）
     * @param gender 性别（可选）
     * @param birthday 生日（可选）
     * @param deviceId 设备ID（可选）
     * @return UserAccount? 更新后的用户，用户不存在时返回 null
     */
    suspend fun updateUserInfo(
        email: String,
        avatar: String? = null,
        name: String? = null,
        gender: String? = null,
        birthday: String? = null,
        deviceId: String? = null,
        isLoggedIn: Boolean? = null
    ): UserAccount? {
        // An unknown email returns null without writing anything.
        val user = userDao.getByEmail(email) ?: return null
        // A null argument keeps the stored value, so this method can't clear a field to null. For
        // example, passing only name = "A" changes just the name and leaves the login flag as
        // stored.
        val updatedUser = user.copy(
            avatar = avatar ?: user.avatar,
            name = name ?: user.name,
            gender = gender ?: user.gender,
            birthday = birthday ?: user.birthday,
            deviceId = deviceId ?: user.deviceId,
            isLoggedIn = isLoggedIn ?: user.isLoggedIn
        )
        userDao.update(updatedUser)
        // The returned account is read back after the update rather than being the copy built
        // above.
        return userDao.getByEmail(email)
    }

    /**
     * 退出登录（更新登录状态）
     *
     * @param email 用户邮箱
     */
    suspend fun exitLogin(email: String) {
        // There is no error for an unknown email; the method simply does nothing.
        val user = userDao.getByEmail(email) ?: return
        // The row and its data are kept. Only the flag changes, unlike logout, which deletes every
        // account.
        val updatedUser = user.copy(isLoggedIn = false)
        userDao.update(updatedUser)
        AppLog.d("AuthRepository", "exitLogin: 用户 $email 登录状态已更新为false")
    }

    /** 退出登录 */
    suspend fun logout() {
        // Every account row is removed, not just the one that is logged in, which makes this
        // identical to clearAll.
        userDao.deleteAll()
    }

    /** 清除所有用户数据 */
    suspend fun clearAll() {
        userDao.deleteAll()
    }

    /** 异步方法：清除所有用户数据（供 Java 调用） */
    fun clearAllJava() {
        // The returned Job is not kept, so callers can neither await nor cancel the deletion.
        CoroutineScope(Dispatchers.IO).launch {
            clearAll()
        }
    }

    /** 异步方法：更新用户信息（供 Java 调用） */
    fun updateUserInfoJava(
        email: String,
        avatar: String?,
        name: String?,
        gender: String?,
        birthday: String?,
        deviceId: String?
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // isLoggedIn is not passed, so it stays null and the stored login flag is kept.
            updateUserInfo(
                email = email,
                avatar = avatar,
                name = name,
                gender = gender,
                birthday = birthday,
                deviceId = deviceId
            )
        }
    }

    /** 异步方法：保存登录用户（供 Java 调用） */
    fun saveLoginUserJava(
        email: String,
        temId: String? = null,
        token: String? = null,
        phone: String? = null,
        avatar: String?,
        name: String?,
        sex: String?,
        birthday: String?,
        height: Int = 0,
        weight: Int = 0,
        goal_step: Int = 0,
        goal_sleep: Int = 0,
        sedentary_reminder: Int = 0,
        mileage_unit: Int = 0,
        weight_unit: Int = 0,
        height_unit: Int = 0,
        isLoggedIn: Boolean
    ) {
        // The Java-side names map onto the entity's names: temId becomes userId, phone becomes
        // mobile, sex becomes gender, and goal_step becomes targetSteps. The saved account that
        // saveLoginUser returns is discarded.
        CoroutineScope(Dispatchers.IO).launch {
            saveLoginUser(
                email = email,
                userId = temId, token = token, mobile = phone, avatar = avatar, name = name, gender = sex, birthday = birthday,
                height = height, weight = weight, targetSteps = goal_step, targetSleep = goal_sleep,
                sitRemind = sedentary_reminder, distanceUnit = mileage_unit,
                weightUnit = weight_unit, heightUnit = height_unit,
                isLoggedIn = isLoggedIn
            )
        }
    }
}
