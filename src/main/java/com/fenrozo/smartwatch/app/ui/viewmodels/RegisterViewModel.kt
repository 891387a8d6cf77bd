/*
 * Checks email-registration input, sends the registration request and reports each outcome to the
 * UI through LiveData. registerWithEmail validates the email, applies a password rule chosen by
 * CommonUtils.isForeign() and requires the privacy agreement. A failed check sets a specific
 * RegisterState and returns before any request is sent. performRegisterSingle runs the request off
 * the main thread and posts the result back on it, and a success also stores the user locally.
 * resetRegisterState returns the state to IDLE and clears the message.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.repository.AuthRepository
import com.fenrozo.smartwatch.app.utils.CommonUtils
import com.fenrozo.smartwatch.app.utils.UIHelper
import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.network.model.auth.EmailRegisterResponse
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 注册ViewModel
 * 遵循 MVVM 模式
 */
class RegisterViewModel : BaseViewModel() {

    private val authRepository = AuthRepository.getInstance()
    /**
     * Fully qualified because it shares the simple name AuthRepository with the imported remote
     * repository; it is used only to store the registered user locally.
     */
    private val dbAuthRepository = com.fenrozo.smartwatch.app.db.repository.AuthRepository.getInstance()
    // 注册状态
    enum class RegisterState {
        // IDLE is set only by resetRegisterState, and the validation states are set without
        // touching isLoading.
        IDLE,           // 初始状态
        LOADING,        // 注册中
        SUCCESS,        // 注册成功
        FAILED,         // 注册失败
        EMAIL_INVALID,  // 邮箱格式错误
        PASSWORD_INVALID, // 密码不符合要求
        PASSWORD_MISMATCH, // 两次密码不一致
        NETWORK_ERROR,  // 网络错误
        PRIVATE_PROTOCOL_ERROR //隐私协议错误
    }

    /**
     * Each mutable source is private and exposed as read-only LiveData, so only this ViewModel
     * writes state.
     */
    private val _registerState = MutableLiveData<RegisterState>()
    val registerState: LiveData<RegisterState> = _registerState

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    private val _registerData = MutableLiveData<EmailRegisterResponse?>()
    val registerData: LiveData<EmailRegisterResponse?> = _registerData

    // 导航事件
    private val _navigateToVerifyEmail = MutableLiveData<Pair<String, String>?>()
    val navigateToVerifyEmail: LiveData<Pair<String, String>?> = _navigateToVerifyEmail

    /**
     * 验证邮箱格式
     */
    private fun isValidEmail(email: String): Boolean {
        val emailPattern = "^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$"
        // matches tests the whole string, so leading or trailing spaces make it fail.
        return email.matches(emailPattern.toRegex())
    }

    /**
     * 验证密码强度
     */
    private fun isValidPassword(password: String): Boolean {
        // All four must hold: Abc123 passes, while abc123 fails because it has no uppercase
        // letter.
        return password.length >= 6 &&
                password.any { it.isUpperCase() } &&
                password.any { it.isLowerCase() } &&
                password.any { it.isDigit() }
    }

    /**
     * 通用注册操作方法
     */
    @SuppressLint("CheckResult")
    private fun performRegisterSingle(
        registerOperation: () -> Single<BaseResponse<EmailRegisterResponse>>
    ) {
        _isLoading.value = true
        _registerState.value = RegisterState.LOADING

        // The request runs on the IO scheduler and both callbacks run on the main thread, which is
        // why they can assign value directly.
        registerOperation()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    if (response.isSuccess) {
                        // State is set before data, so registerState observers see SUCCESS before
                        // registerData changes.
                        _registerState.value = RegisterState.SUCCESS
                        _registerData.value = response.data
                        // The local save runs after the UI update and does not change it; its
                        // failures are only logged.
                        saveUserInfoToLocalDatabase(response.data?.user?.email.toString())
                    } else {
                        _registerState.value = RegisterState.FAILED
                        // Uses a fixed message when the server sends no error message.
                        _errorMessage.value = response.error?.message ?: "注册失败"
                    }
                    // Cleared in both branches so loading does not stay on after a response.
                    _isLoading.value = false
                },
                { throwable ->
                    _registerState.value = RegisterState.NETWORK_ERROR
                    // Any thrown error, not only a connectivity one, is reported as NETWORK_ERROR.
                    _errorMessage.value = "网络错误: ${throwable.localizedMessage}"
                    _isLoading.value = false
                }
            )
    }
    
    /**
     * 保存用户注册信息到本地数据库
     * @param email 用户邮箱
     */
    private fun saveUserInfoToLocalDatabase(email: String) {
        // The try/catch logs a database exception instead of letting it escape launchIO.
        launchIO {
            try {
                val userAccount =  dbAuthRepository.saveLoginUser(
                    email = email,
                    name = email.split("@")[0], // 使用邮箱前缀作为 nickname
                    isLoggedIn = false
                )
                AppLog.i(TAG, "saveUserInfoToLocalDatabase: $userAccount")
                logD("用户注册信息已保存到本地数据库: $email")
            } catch (e: Exception) {
                logE("保存用户注册信息到本地数据库失败", e)
            }
        }
    }

    /**
     * 使用邮箱注册
     * @param email 邮箱
     * @param password 密码
     * @param isAgreePrivateProtocol 隐私协议是否勾选
     */
    fun registerWithEmail(email: String, password: String,
                          isAgreePrivateProtocol:Boolean
    ) {
        // 验证邮箱格式
        if (!isValidEmail(email)) {
            _registerState.value = RegisterState.EMAIL_INVALID
            _errorMessage.value = UIHelper.getString(R.string.please_input_correct_email_addr)
            return
        }
        // When isForeign is true only the six-character minimum applies; otherwise isValidPassword
        // also needs upper, lower and digit characters. Each rule has its own message.
        if (CommonUtils.isForeign()) {
            if (password.length < 6){
                _registerState.value = RegisterState.PASSWORD_INVALID
                _errorMessage.value = UIHelper.getString(R.string.password_requirement)
                return
            }
        }else{
            // 验证密码强度
            if (!isValidPassword(password)) {
                _registerState.value = RegisterState.PASSWORD_INVALID
                _errorMessage.value = UIHelper.getString(R.string.please_passwd_short)
                return
            }
        }
        // The agreement is checked last, so it is reported only after the email and password pass.
        if (isAgreePrivateProtocol){
            performRegisterSingle {
                // isForeign is read again inside the lambda to choose the EN endpoint, matching
                // the rule applied above.
                if (CommonUtils.isForeign()) {
                    authRepository.registerOfEmailEN(email, password)
                } else {
                    authRepository.registerOfEmail(email, password)
                }
            }
        }
        else{
            // No errorMessage is set here, so any earlier message remains.
            _registerState.value = RegisterState.PRIVATE_PROTOCOL_ERROR
        }
    }

    /**
     * 重置注册状态
     */
    fun resetRegisterState() {
        // Leaves isLoading and registerData unchanged.
        _registerState.value = RegisterState.IDLE
        _errorMessage.value = ""
    }

    /**
     * 响应导航完成事件
     */
    fun onNavigationComplete() {
        // Clearing to null keeps a pending target from being delivered again to a new observer.
        _navigateToVerifyEmail.value = null
    }
}
