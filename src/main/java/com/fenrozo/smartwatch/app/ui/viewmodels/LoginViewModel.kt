/*
 * Validates login input, runs email, mobile or social login through the repository as RxJava
 * Singles, and exposes progress and results through LiveData. A successful login stores the token
 * in preferences and then chains a second request for the user's profile, using the user id and
 * token from the login response. The profile is then written to the local database in a background
 * block. userInfoSaved reports the end of that whole chain, so observers that need the stored
 * account should wait for it rather than for SUCCESS alone. Every subscription goes into one
 * CompositeDisposable that is cleared in onCleared.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.annotation.SuppressLint
import android.util.Patterns

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.StringUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel
import com.fenrozo.smartwatch.app.db.entity.UserAccount
import com.fenrozo.smartwatch.app.db.repository.AuthRepository as DBAuthRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.repository.AuthRepository
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.network.model.auth.LoginResponse
import com.fenrozo.smartwatch.thirdpartylogin.model.LoginType
import com.fenrozo.smartwatch.thirdpartylogin.model.UserInfo

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * 登录ViewModel
 * 处理登录相关的业务逻辑和状态管理
 */
class LoginViewModel : BaseViewModel() {

    // 登录仓库
    private val authRepository = AuthRepository.getInstance()

    // 数据库仓库
    private val dbAuthRepository = DBAuthRepository.getInstance()

    // 登录相关订阅
    private val disposables = CompositeDisposable()

    // 登录状态枚举
    enum class LoginState {
        // The same EMAIL_INVALID state is also used when loginWithMobile rejects a phone number;
        // only errorMessage tells the two apart.
        IDLE,           // 空闲状态
        LOADING,        // 加载中
        SUCCESS,        // 登录成功
        FAILED,         // 登录失败
        EMAIL_INVALID,  // 邮箱格式错误
        PASSWORD_INVALID, // 密码不合规
        NETWORK_ERROR,  // 网络错误
        PRIVATE_PROTOCOL_ERROR // 未同意隐私协议
    }

    // LiveData
    private val _loginState = MutableLiveData<LoginState>()
    /**
     * Written with .value in every branch, so these updates must happen on the main thread.
     */
    val loginState: LiveData<LoginState> = _loginState

    private val _isLoading = MutableLiveData<Boolean>()
    /**
     * True from the start of a login request until the login response or error arrives; it does
     * not cover the profile fetch or the database save that follow.
     */
    val isLoading: LiveData<Boolean> = _isLoading

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    private val _loginData = MutableLiveData<LoginResponse?>()
    /**
     * Holds the data of the last successful login response; resetState sets it back to null.
     */
    val loginData: LiveData<LoginResponse?> = _loginData

    private val _userInfoSaved = MutableLiveData<Boolean>()
    /**
     * Set to false at the start of each login attempt, and set to true only after the profile has
     * been saved to the database.
     */
    val userInfoSaved: LiveData<Boolean> = _userInfoSaved

    private val userId = MutableLiveData<String>()
    /**
     * Filled from the login response; the token value held here at save time is the one written to
     * the database.
     */
    val token  = MutableLiveData<String>()


    /**
     * 验证邮箱格式
     */
    private fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * 验证手机号格式
     */
    private fun isValidMobile(mobile: String): Boolean {
        // Exactly 11 digits: a 1 followed by 3–9, then nine more digits. "13812345678" passes,
        // while "12812345678" and "+8613812345678" fail.
        return mobile.matches(Regex("^1[3-9]\\d{9}$"))
    }

    /**
     * 验证密码长度，至少6位
     */
    private fun isValidPassword(password: String): Boolean {
        // Checks length only: "123456" passes, and "12345" or an empty string fails.
        return password.length >= 6
    }

    /**
     * 手机号登录
     */
    fun loginWithMobile(mobile: String, password: String) {
        // 验证手机号格式
        if (!isValidMobile(mobile)) {
            _loginState.value = LoginState.EMAIL_INVALID
            _errorMessage.value = "请输入正确的手机号"
            return
        }

        // 验证密码
        if (!isValidPassword(password)) {
            _loginState.value = LoginState.PASSWORD_INVALID
            _errorMessage.value = "密码长度不能少于6位"
            return
        }

        // The repository call is made inside performLoginSingle, after the loading state has been
        // set.
        performLoginSingle {
            authRepository.mobileLogin(mobile, password)
        }
    }

    /**
     * 第三方登录
     */
    fun loginWithSocial(userInfo: UserInfo, loginType: LoginType) {
        // No local validation is done here; the input goes straight to the repository.
        performLoginSingle {
            authRepository.socialLogin(userInfo, loginType)
        }
    }

    /**
     * 执行登录操作
     * @param loginOperation 登录操作函数
     */
    private fun performLogin(
        loginOperation: suspend () -> BaseResponse<LoginResponse>
    ) {
        // Coroutine version of the same state mapping; unlike performLoginSingle, it does not
        // store a token or request a profile.
        launchUI {
            try {
                _isLoading.value = true
                _loginState.value = LoginState.LOADING

                // Any exception from this suspend call ends up as NETWORK_ERROR, whatever its
                // cause.
                val response = loginOperation()

                if (response.isSuccess) {
                    _loginData.value = response.data
                    _loginState.value = LoginState.SUCCESS
                } else {
                    _loginState.value = LoginState.FAILED
                    _errorMessage.value = response.error?.message ?: "登录失败"
                }
            } catch (e: Exception) {
                _loginState.value = LoginState.NETWORK_ERROR
                _errorMessage.value = e.message ?: "网络异常，请重试"
            } finally {
                // The finally block clears the loading flag on success, failure and exception
                // alike.
                _isLoading.value = false
            }
        }
    }

    /**
     * 执行登录操作 - Single版本
     * @param loginOperation 登录操作函数，返回Single
     */
    @SuppressLint("CheckResult")
    private fun performLoginSingle(
        loginOperation: () -> Single<BaseResponse<LoginResponse>>
    ) {
        _isLoading.value = true
        _loginState.value = LoginState.LOADING
        // Resetting here keeps a true value from an earlier login from looking like this attempt's
        // result.
        _userInfoSaved.value = false

        // loginOperation itself runs on the calling thread; only the subscription moves to the io
        // scheduler. Results come back on the main thread, where the .value setters below need to
        // run.
        val loginSingle = loginOperation()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        
        // Keeping the Disposable lets onCleared stop the callbacks from firing after the ViewModel
        // is gone.
        disposables.add(loginSingle.subscribe({ response ->
            if (response.isSuccess) {
                _loginData.value = response.data
                _loginState.value = LoginState.SUCCESS
                AppLog.i(TAG, "performLogin: ${response.data}")

                // A missing user or session becomes an empty string, which then skips the profile
                // request below.
                userId.value = response.data?.user?.id ?: ""
                token.value  = response.data?.session?.token ?: ""

                // The token is saved to preferences before the profile request, even when it is
                // empty.
                PreferenceHelper.setUserToken(token.value ?: "")
                
                // 登录成功后获取登录用户信息
                val currentUserId = userId.value ?: ""
                val currentToken = token.value ?: ""
                
                // For example, id "42" with token "abc" starts the profile fetch, while id "" ends
                // in the error branch with userInfoSaved set to false.
                if (currentUserId.isNotEmpty() && currentToken.isNotEmpty()) {
                    performLoginUserInfoSingle {
                        authRepository.getLoginUserInfo(currentUserId, currentToken)
                    }
                } else {
                    // 用户ID或Token为空，无法获取用户信息
                    AppLog.e(TAG, "用户ID或Token为空，无法获取用户信息")
                    _errorMessage.value = StringUtils.getString(R.string.login_error_tip)
                    _userInfoSaved.value = false
                }
            } else {
                _loginState.value = LoginState.FAILED
                _errorMessage.value = response.error?.message ?: "登录失败"
            }

            // Loading ends here, while the profile request may still be in flight.
            _isLoading.value = false
        }, { throwable ->
            _loginState.value = LoginState.NETWORK_ERROR
            _errorMessage.value = throwable.message ?: "网络异常，请重试"
            _isLoading.value = false
        }))
    }

    /**
     * 执行登录用户信息获取操作 - Single版本
     * @param userInfoOperation 用户信息获取操作函数，返回Single
     */
    @SuppressLint("CheckResult")
    private fun performLoginUserInfoSingle(
        userInfoOperation: () -> Single<BaseResponse<com.fenrozo.smartwatch.network.model.auth.UserInfo>>
    ) {
        val userInfoSingle = userInfoOperation()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        
        // loginState stays SUCCESS even if this request fails; the failure shows only through
        // errorMessage and userInfoSaved.
        disposables.add(userInfoSingle.subscribe({ response ->
            if (response.isSuccess) {
                // 用户信息获取成功，保存到本地
                saveUserInfo(response.data)
                AppLog.i(TAG, "获取用户信息成功: ${response.data?.nickname}")
            } else {
                // 获取用户信息失败
                val errorMessage = response.error?.message ?: "获取用户信息失败"
                AppLog.e(TAG, errorMessage)
                _errorMessage.value = errorMessage
                _userInfoSaved.value = false
            }
        }, { throwable ->
            val errorMsg = "获取用户信息异常: ${throwable.message ?: "网络错误"}"
            AppLog.e(TAG, errorMsg, throwable)
            _errorMessage.value = errorMsg
            _userInfoSaved.value = false
        }))
    }

    /**
     * 保存用户信息到本地数据库
     */
    private fun saveUserInfo(userInfo: com.fenrozo.smartwatch.network.model.auth.UserInfo?) {
        // If the response has no data, saving fails at once.
        if (userInfo != null) {
            // Inside this block the results are published with postValue, which may be called from
            // any thread.
            launchIO {
                try {
                    // The id and sex values are converted with toString, and a null email is
                    // stored as "".
                    val userAccount: UserAccount = dbAuthRepository.saveLoginUser(
                        email = userInfo.email ?: "",
                        userId = userInfo.id.toString(),
                        token = token.value ?: "",
                        mobile = userInfo.mobile,
                        avatar = userInfo.avatar,
                        name = userInfo.nickname,
                        gender = userInfo.sex.toString(),
                        birthday = userInfo.birthday,
                        height = userInfo.height,
                        weight = userInfo.weight,
                        targetSteps = userInfo.targetSteps,
                        targetSleep = userInfo.targetSleep,
                        sitRemind = userInfo.sitRemind,
                        distanceUnit = userInfo.distanceUnit,
                        weightUnit = userInfo.weightUnit,
                        heightUnit = userInfo.heightUnit,
                        isLoggedIn = true
                    )

                    AppLog.i(TAG, "saveUserInfo: $userAccount")

                    // Only the first 10 characters of the token go into this log line.
                    logD("用户信息和token已保存到数据库: ${userAccount.name}, token: ${userAccount.token?.take(10)}...")
                    
                    // 标记用户信息保存成功
                    _userInfoSaved.postValue(true)
                    
                } catch (e: Exception) {
                    logE("保存用户信息到数据库失败", e)
                    _userInfoSaved.postValue(false)
                }
            }
        } else {
            // 用户信息为空，直接标记为失败
            _userInfoSaved.postValue(false)
        }
    }

    /**
     * 重置状态
     */
    fun resetState() {
        // Leaves isLoading, userId and token as they are.
        _loginState.value = LoginState.IDLE
        _errorMessage.value = ""
        _loginData.value = null
        _userInfoSaved.value = false
    }

    /**
     * 清除错误信息
     */
    fun clearError() {
        _errorMessage.value = ""
    }

    override fun onCleared() {
        // Clearing the disposables cancels any pending login or profile subscription, so their
        // callbacks do not run after the ViewModel is cleared.
        disposables.clear()
        super.onCleared()
    }

    /**
     * 邮箱登录，支持隐私协议检查
     * @param email 邮箱地址
     * @param password 密码
     * @param isAgreePrivateProtocol 是否同意隐私协议
     */
    fun loginWithEmail(email: String, password: String, isAgreePrivateProtocol: Boolean) {
        // 验证邮箱格式
        if (!isValidEmail(email)) {
            // The email is checked before the password, so if both are invalid only EMAIL_INVALID
            // is reported.
            _loginState.value = LoginState.EMAIL_INVALID
            _errorMessage.value = StringUtils.getString(R.string.invalid_email_format)
            return
        }

        // 验证密码强度
        if (!isValidPassword(password)) {
            _loginState.value = LoginState.PASSWORD_INVALID
            _errorMessage.value = StringUtils.getString(R.string.invalid_password_format)
            return
        }

        // The privacy check comes after validation, so invalid input is reported first.
        // PRIVATE_PROTOCOL_ERROR sets no errorMessage and does not change isLoading.
        if (isAgreePrivateProtocol) {
            // 用户已同意隐私协议，直接执行登录
            performLoginSingle {
                authRepository.emailLogin(email, password)
            }
        } else {
            // 用户未同意隐私协议，只设置错误状态，不执行登录
            _loginState.value = LoginState.PRIVATE_PROTOCOL_ERROR
        }
    }
}
