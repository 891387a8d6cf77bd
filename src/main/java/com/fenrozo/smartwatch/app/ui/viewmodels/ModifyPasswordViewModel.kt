/*
 * Changes the signed-in user's password through AuthManager and, on success, logs out locally and
 * returns to the login screen. modifyPassword reads the current user from AuthRepository on an IO
 * coroutine and sends nothing when no user is stored. On success it clears the local login for
 * that user's email, shows a toast, empties the saved password and, after one second, opens
 * LoginActivity and finishes activities. On error it logs the message and shows a failure toast.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.os.Handler
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel
import com.fenrozo.smartwatch.app.db.repository.AuthRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.ui.activities.login.LoginActivity
import com.fenrozo.smartwatch.network.manager.AuthManager
import kotlinx.coroutines.CoroutineScope

class ModifyPasswordViewModel: BaseViewModel() {
    private val dbAuthRepository = AuthRepository.instance
    private val authManager = AuthManager.getInstance()

    fun modifyPassword(oldPassword: String, newPassword: String) {
        launchIO {
            val account = dbAuthRepository.getCurrentUser()
            // Email is captured before the request so the success callback can pass it to
            // exitLogin.
            var email  = account?.email ?: ""
            account?.let { user ->
                // 没有 userId 时按 0 提交
                authManager.changePassword(user.userId?.toLong() ?: 0L, oldPassword, newPassword,
                    onSuccess = {
                        launchIO {
                            // Local logout runs in its own coroutine; navigateToLogin goes on
                            // without waiting for it.
                            dbAuthRepository.exitLogin(email)
                        }
                        navigateToLogin()
                    },
                    onError = {
                        AppLog.i(TAG, "modifyPassword: ${it.errorMessage}")
                        ToastUtils.showShort(StringUtils.getString(R.string.modify_passwd_failed))
                    })
            }
        }
    }

    /**
     * As an extension on CoroutineScope it can be called only with a scope receiver, such as
     * inside launchIO; the body uses no scope members.
     */
    private fun CoroutineScope.navigateToLogin() {
        ToastUtils.showShort(StringUtils.getString(R.string.modify_passwd_success))
        // Overwrites the value saved under user_password with an empty string.
        SPManager.putString("user_password", "")
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one; the runnable fires after 1000 ms.
        Handler().postDelayed(Runnable {
            ActivityUtils.startActivity(LoginActivity::class.java,R.anim.slide_in_right,R.anim.slide_out_left)
            // Called after LoginActivity is started, within the same runnable.
            ActivityUtils.finishAllActivities()
        }, 1000)
    }
}
