/*
 * Runs the login screen: it wires the email, third-party and skip-login buttons, and reacts to a
 * login view model through observed LiveData. On start it registers the observers, then asks
 * RoomAuthHelper whether a user is already logged in and opens MainActivity if so. Email input and
 * each provider's user info are handed to the view model. When the view model reports that user
 * info was saved, onLoginSuccess sends the user ID to a connected watch over BLE, sets the main
 * page index to 0 and opens MainActivity. Google sign-in also comes back through onActivityResult,
 * which passes the result to the shared third-party login manager.
 */
package com.fenrozo.smartwatch.app.ui.activities.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.application.AiGadgetsApp
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityLoginBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.activities.home.MainActivity
import com.fenrozo.smartwatch.app.ui.repositories.MainRepository
import com.fenrozo.smartwatch.app.ui.viewmodels.LoginViewModel
import com.fenrozo.smartwatch.app.utils.CommonUtils
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.EditUtils
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.RoomAuthHelper
import com.fenrozo.smartwatch.app.utils.TextUtils
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority

/**
 * 登录
 */
class LoginActivity : BaseMvvmActivity<ActivityLoginBinding, LoginViewModel>(R.layout.activity_login) {

    /**
     * 检查登录状态
     */
    private fun checkLoginStatus() {
        // Reads the stored login state through a callback. When loggedIn is true, the callback
        // opens MainActivity and closes this screen; when it is false, it only logs and the form
        // stays usable.
        RoomAuthHelper.checkLoginStatusInBackground { loggedIn ->
            AppLog.d(TAG, getString(R.string.login_status_check_completed, loggedIn.toString()))
            if (loggedIn) {
                ActivityUtils.startActivity(this, MainActivity::class.java)
                // Finishing removes the login screen from the back stack, so pressing Back in
                // MainActivity does not return here.
                finish()
            }
        }
    }

    /**
     * 处理登录状态变化
     */
    private fun handleLoginState(state: LoginViewModel.LoginState) {
        // Only LOADING and PRIVATE_PROTOCOL_ERROR give feedback in this method. Success is acted
        // on through the userInfoSaved observer instead, and the remaining states do nothing here.
        when (state) {
            LoginViewModel.LoginState.IDLE -> {
                // 空闲状态，不做任何处理
            }
            LoginViewModel.LoginState.LOADING -> {
                // This toast fires on every LOADING value, alongside the waiting dialog that the
                // isLoading observer shows.
                ToastUtils.showShort(getString(R.string.login_in_progress))
            }
            LoginViewModel.LoginState.SUCCESS -> {
            }
            LoginViewModel.LoginState.FAILED -> {
            }
            LoginViewModel.LoginState.EMAIL_INVALID,
            LoginViewModel.LoginState.PASSWORD_INVALID,
            LoginViewModel.LoginState.NETWORK_ERROR -> {
            }
            LoginViewModel.LoginState.PRIVATE_PROTOCOL_ERROR -> {
                // Uses the same message the social login paths show when the agreement box is
                // unchecked.
                ToastUtils.showShort(getString(R.string.pls_read_private_protocol_then_login))
            }
        }
    }

    /**
     * 登录成功处理
     */
    private fun onLoginSuccess() {
        ToastUtils.showShort(getString(R.string.login_success))

        // 发送登录信息到设备
        sendLoginInfoToDevice()

        // Sets the shared repository's page to index 0 before MainActivity is started.
        MainRepository.getInstance().switchToPage(0)

        // 跳转到主页面
        ActivityUtils.startActivity(this, MainActivity::class.java)
        // Reached only when userInfoSaved turns true, and that path is shared by email and social
        // logins.
        finish()
    }


    /**
     * 检查用户协议和隐私协议是否已勾选
     */
    private fun isAgreementChecked(): Boolean {
        // The email request and every social path read this checkbox at tap time, so its state is
        // never cached.
        return mBinding.ckAgreeAgreement.isChecked
    }

    /**
     * 邮箱登录
     */
    private fun loginWithEmailInput() {
        // The raw field text is taken as is, with no trimming or validation here; an empty field
        // becomes an empty string.
        val email = mBinding.etEmail.text.toString()
        val password = mBinding.etPassword.text.toString()
        // Unlike the social paths, the agreement flag is passed along rather than checked here.
        // The decision is left to the view model, and its outcome arrives through the observers in
        // observeViewModel.
        mViewModel.loginWithEmail(email, password, isAgreementChecked())
    }


    /**
     * Facebook登录
     */
    private fun loginWithFacebook() {
        // Every social login method takes the same manager from the application object; the cast
        // requires the application class to be AiGadgetsApp.
        val loginManager = (applicationContext as AiGadgetsApp).thirdPartyLoginManager

        // 检查是否安装Facebook应用
        if (!loginManager.isAppInstalled(com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.FACEBOOK)) {
            ToastUtils.showShort(getString(R.string.facebook_login_please_install))
            // The install check runs before the agreement check, so a user without the app sees
            // this message even when the box is unchecked.
            return
        }

        // 检查协议是否已勾选
        if (!isAgreementChecked()) {
            ToastUtils.showShort(getString(R.string.pls_read_private_protocol_then_login))
            return
        }

        // 调用Facebook登录
        ToastUtils.showShort(getString(R.string.facebook_login_jumping))
        // Only onSuccess with non-null userInfo reaches the view model. Failure and cancel only
        // log and toast, and leave the screen as it was.
        loginManager.login(
            com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.FACEBOOK,
            object : com.fenrozo.smartwatch.thirdpartylogin.callback.LoginCallback {
                override fun onSuccess(result: com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult) {
                    AppLog.d(TAG, getString(R.string.facebook_login_success))
                    // A success result with no userInfo produces just a toast, with no view-model
                    // call, so no loading state starts.
                    result.userInfo?.let { userInfo ->
                        // 处理Facebook登录成功
                        mViewModel.loginWithSocial(userInfo, com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.FACEBOOK)
                    } ?: run {
                        ToastUtils.showShort(getString(R.string.facebook_login_user_info_failed))
                    }
                }

                override fun onFailure(result: com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult) {
                    // A null message becomes an empty string, so the formatted text does not
                    // contain the word null.
                    AppLog.e(TAG, getString(R.string.facebook_login_failed, result.message ?: ""))
                    ToastUtils.showShort(getString(R.string.facebook_login_failed, result.message ?: ""))
                }

                // Cancelling only informs the user; nothing needs resetting because the view model
                // was never called.
                override fun onCancel() {
                    AppLog.d(TAG, getString(R.string.facebook_login_cancelled))
                    ToastUtils.showShort(getString(R.string.facebook_login_cancelled_message))
                }
            }
        )
    }

    /**
     * Google登录
     */
    private fun loginWithGoogle() {
        // Uses the same install and agreement gates as the other providers, but this path also
        // launches a sign-in Intent itself after registering the callback.
        val loginManager = (applicationContext as AiGadgetsApp).thirdPartyLoginManager

        // 检查是否安装Google应用
        if (!loginManager.isAppInstalled(com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.GOOGLE)) {
            ToastUtils.showShort("Google登录暂不可用，请确保已安装Google Play服务")
            return
        }

        // 检查协议是否已勾选
        if (!isAgreementChecked()) {
            ToastUtils.showShort(getString(R.string.pls_read_private_protocol_then_login))
            return
        }

        // 调用Google登录
        ToastUtils.showShort("正在跳转到Google登录...")
        // The callback is registered with the manager before the Intent is launched, so it is in
        // place when onActivityResult passes the result on.
        loginManager.login(
            com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.GOOGLE,
            object : com.fenrozo.smartwatch.thirdpartylogin.callback.LoginCallback {
                override fun onSuccess(result: com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult) {
                    AppLog.d(TAG, "Google登录成功")
                    // Same rule as the other providers: missing userInfo ends in a toast rather
                    // than a view-model call.
                    result.userInfo?.let { userInfo ->
                        // 处理Google登录成功
                        mViewModel.loginWithSocial(userInfo, com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.GOOGLE)
                    } ?: run {
                        ToastUtils.showShort("获取Google用户信息失败")
                    }
                }

                override fun onFailure(result: com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult) {
                    AppLog.e(TAG, "Google登录失败: ${result.message ?: ""}")
                    ToastUtils.showShort("Google登录失败: ${result.message ?: ""}")
                }

                override fun onCancel() {
                    AppLog.d(TAG, "用户取消Google登录")
                    ToastUtils.showShort("已取消Google登录")
                }
            }
        )

        // 启动Google登录Intent
        val googleLoginImpl = com.fenrozo.smartwatch.thirdpartylogin.impl.GoogleLoginImpl.getInstance()
        // The sign-in Intent comes from the GoogleLoginImpl singleton. A null Intent stops here
        // with a toast, and no activity is launched.
        val signInIntent = googleLoginImpl.getSignInIntent()
        if (signInIntent != null) {
            // This request code comes back in onActivityResult, which passes it to the manager
            // unchanged.
            startActivityForResult(signInIntent, 9001)
        } else {
            ToastUtils.showShort("Google登录初始化失败")
        }
    }

    /**
     * QQ登录
     */
    private fun loginWithQq() {
        // Follows the Facebook pattern: install check, agreement check, toast, then login with a
        // callback that sends userInfo to loginWithSocial.
        val loginManager = (applicationContext as AiGadgetsApp).thirdPartyLoginManager

        // 检查是否安装应用
        if (!loginManager.isAppInstalled(com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.QQ)) {
            ToastUtils.showShort(getString(R.string.qq_login_please_install))
            return
        }

        // 检查协议是否已勾选
        if (!isAgreementChecked()) {
            ToastUtils.showShort(getString(R.string.pls_read_private_protocol_then_login))
            return
        }

        // 调用QQ登录
        ToastUtils.showShort(getString(R.string.qq_login_jumping))
        loginManager.login(
            com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.QQ,
            object : com.fenrozo.smartwatch.thirdpartylogin.callback.LoginCallback {
                override fun onSuccess(result: com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult) {
                    AppLog.d(TAG, getString(R.string.qq_login_success))
                    result.userInfo?.let { userInfo ->
                        // 处理QQ登录成功
                        mViewModel.loginWithSocial(userInfo, com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.QQ)
                    } ?: run {
                        ToastUtils.showShort(getString(R.string.qq_login_user_info_failed))
                    }
                }

                override fun onFailure(result: com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult) {
                    AppLog.e(TAG, getString(R.string.qq_login_failed, result.message ?: ""))
                    ToastUtils.showShort(getString(R.string.qq_login_failed, result.message ?: ""))
                }

                override fun onCancel() {
                    AppLog.d(TAG, getString(R.string.qq_login_cancelled))
                    ToastUtils.showShort(getString(R.string.qq_login_cancelled_message))
                }
            }
        )
    }

    /**
     * 微信登录
     */
    private fun loginWithWechat() {
        // The WeChat path differs from the others in two ways: it logs each user field on success,
        // and it maps failure codes to specific messages.
        val loginManager = (applicationContext as AiGadgetsApp).thirdPartyLoginManager

        // 检查是否安装应用
        if (!loginManager.isAppInstalled(com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.WECHAT)) {
            ToastUtils.showShort(getString(R.string.wechat_login_please_install))
            return
        }

        // 检查协议是否已勾选
        if (!isAgreementChecked()) {
            ToastUtils.showShort(getString(R.string.pls_read_private_protocol_then_login))
            return
        }

        // 调用微信登录
        ToastUtils.showShort(getString(R.string.wechat_login_jumping))
        loginManager.login(
            com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.WECHAT,
            object : com.fenrozo.smartwatch.thirdpartylogin.callback.LoginCallback {
                override fun onSuccess(result: com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult) {
                    AppLog.d(TAG, getString(R.string.wechat_login_success_debug))
                    result.userInfo?.let { userInfo ->
                        // 打印用户信息用于调试
                        com.fenrozo.smartwatch.app.logging.AppLog.d(TAG, getString(R.string.wechat_user_info_debug))
                        // Nullable fields are logged with an empty-string fallback, while userId
                        // is passed straight through.
                        com.fenrozo.smartwatch.app.logging.AppLog.d(TAG, getString(R.string.wechat_user_id_debug, userInfo.userId))
                        com.fenrozo.smartwatch.app.logging.AppLog.d(TAG, getString(R.string.wechat_nickname_debug, userInfo.nickname ?: ""))
                        com.fenrozo.smartwatch.app.logging.AppLog.d(TAG, getString(R.string.wechat_avatar_debug, userInfo.avatar ?: ""))
                        com.fenrozo.smartwatch.app.logging.AppLog.d(TAG, getString(R.string.wechat_openid_debug, userInfo.openId ?: ""))
                        com.fenrozo.smartwatch.app.logging.AppLog.d(TAG, getString(R.string.wechat_unionid_debug, userInfo.unionId ?: ""))

                        // 处理微信登录成功
                        mViewModel.loginWithSocial(userInfo, com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.WECHAT)
                    } ?: run {
                        ToastUtils.showShort(getString(R.string.wechat_login_user_info_failed))
                    }
                }

                override fun onFailure(result: com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult) {
                    // The raw message is logged first, then result.code selects the message the
                    // user sees.
                    com.fenrozo.smartwatch.app.logging.AppLog.e(TAG, getString(R.string.wechat_login_failed_debug, result.message ?: ""))
                    // 根据错误码显示更具体的错误信息
                    when (result.code) {
                        // Each branch compares the code against a LoginErrorCode entry's code
                        // value. For example, a result whose code equals NETWORK_ERROR.code shows
                        // the network message, and any code not listed falls through to else.
                        com.fenrozo.smartwatch.thirdpartylogin.model.LoginErrorCode.WECHAT_NOT_INSTALLED.code -> {
                            ToastUtils.showShort(getString(R.string.wechat_login_please_install))
                        }
                        com.fenrozo.smartwatch.thirdpartylogin.model.LoginErrorCode.WECHAT_APP_ID_NOT_SET.code -> {
                            ToastUtils.showShort(getString(R.string.wechat_login_config_error))
                        }
                        com.fenrozo.smartwatch.thirdpartylogin.model.LoginErrorCode.NETWORK_ERROR.code -> {
                            ToastUtils.showShort(getString(R.string.wechat_login_network_error))
                        }
                        com.fenrozo.smartwatch.thirdpartylogin.model.LoginErrorCode.WECHAT_LOGIN_STATE_MISMATCH.code -> {
                            ToastUtils.showShort(getString(R.string.wechat_login_state_error))
                        }
                        com.fenrozo.smartwatch.thirdpartylogin.model.LoginErrorCode.WECHAT_LOGIN_CODE_EMPTY.code -> {
                            ToastUtils.showShort(getString(R.string.wechat_login_auth_failed))
                        }
                        com.fenrozo.smartwatch.thirdpartylogin.model.LoginErrorCode.WECHAT_ACCESS_TOKEN_ERROR.code -> {
                            ToastUtils.showShort(getString(R.string.wechat_login_token_error))
                        }
                        com.fenrozo.smartwatch.thirdpartylogin.model.LoginErrorCode.WECHAT_USER_INFO_ERROR.code -> {
                            ToastUtils.showShort(getString(R.string.wechat_login_user_info_error))
                        }
                        else -> {
                            // The fallback includes the raw message, with null turned into an
                            // empty string.
                            ToastUtils.showShort(getString(R.string.wechat_login_generic_error, result.message ?: ""))
                        }
                    }
                }

                override fun onCancel() {
                    com.fenrozo.smartwatch.app.logging.AppLog.d(TAG, getString(R.string.wechat_login_cancelled))
                    // Unlike the other providers, the log line and the toast use the same string
                    // resource here.
                    ToastUtils.showShort(getString(R.string.wechat_login_cancelled))
                }
            }
        )
    }

    /**
     * 微博登录
     */
    private fun loginWithWeibo() {
        // Follows the same gate-then-login pattern as QQ and Facebook, and forwards userInfo with
        // the WEIBO type.
        val loginManager = (applicationContext as AiGadgetsApp).thirdPartyLoginManager

        // 检查是否安装应用
        if (!loginManager.isAppInstalled(com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.WEIBO)) {
            ToastUtils.showShort(getString(R.string.weibo_login_please_install))
            return
        }

        // 检查协议是否已勾选
        if (!isAgreementChecked()) {
            ToastUtils.showShort(getString(R.string.pls_read_private_protocol_then_login))
            return
        }

        // 调用微博登录
        ToastUtils.showShort(getString(R.string.weibo_login_jumping))
        loginManager.login(
            com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.WEIBO,
            object : com.fenrozo.smartwatch.thirdpartylogin.callback.LoginCallback {
                override fun onSuccess(result: com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult) {
                    AppLog.d(TAG, getString(R.string.weibo_login_success))
                    result.userInfo?.let { userInfo ->
                        // 处理微博登录成功
                        mViewModel.loginWithSocial(userInfo, com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.WEIBO)
                    } ?: run {
                        ToastUtils.showShort(getString(R.string.weibo_login_user_info_failed))
                    }
                }

                override fun onFailure(result: com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult) {
                    AppLog.e(TAG, getString(R.string.weibo_login_failed, result.message ?: ""))
                    ToastUtils.showShort(getString(R.string.weibo_login_failed, result.message ?: ""))
                }

                override fun onCancel() {
                    AppLog.d(TAG, getString(R.string.weibo_login_cancelled))
                    ToastUtils.showShort(getString(R.string.weibo_login_cancelled_message))
                }
            }
        )
    }

    /**
     * 发送登录信息到设备
     * 在登录成功后，将用户信息发送到已连接的设备
     */
    private fun sendLoginInfoToDevice() {
        // 获取保存的设备MAC地址
        val deviceMac = MySPUtils.getDeviceMac()
        // An empty MAC ends the method before any connection check or background lookup.
        if (deviceMac.isEmpty()) {
            AppLog.d(TAG, "设备MAC地址为空，跳过发送用户登录信息")
            return
        }

        // 检查设备是否已连接
        if (!GadgetsBleManager.isDeviceConnected(deviceMac)) {
            // The send is skipped, not queued: if the watch is not connected at this moment,
            // nothing in this code sends the login info later.
            AppLog.d(TAG, "设备未连接，跳过发送用户登录信息")
            return
        }

        // 在后台获取当前登录用户信息并发送到设备
        RoomAuthHelper.getCurrentUserInBackground { account ->
            if (account != null) {
                // 发送用户信息到设备
                val userId = account.userId
                if (!userId.isNullOrEmpty()) {
                    // The device command takes a Long, so the stored string ID must parse. For
                    // example, "12345" becomes 12345L, while "abc" or "12.5" gives null and only
                    // logs an error.
                    val userIdLong = userId.toLongOrNull()
                    if (userIdLong != null) {
                        // The payload is built outside the try, so only the BLE write itself is
                        // guarded.
                        val sendData = SendData.getAiGlassesUserLoginInfo(userIdLong)
                        // Any exception from the write is caught and logged, so a failed send
                        // never reaches the user or stops the login flow.
                        try {
                            // 使用正常优先级发送用户登录信息
                            GadgetsBleManager.writeData(
                                deviceMac,
                                sendData,
                                DataSendPriority.NORMAL,
                                "设置用户登录信息"
                            )
                            AppLog.d(TAG, "用户登录信息已发送到设备: userId=$userIdLong")
                        } catch (e: Exception) {
                            AppLog.e(TAG, "发送用户登录信息到设备失败: ${e.message}")
                        }
                    } else {
                        AppLog.e(TAG, "用户ID转换失败: $userId，跳过发送用户登录信息")
                    }
                } else {
                    AppLog.w(TAG, "用户ID为空，跳过发送用户登录信息")
                }
            } else {
                // A null account ends here with a warning; none of the skip paths in this method
                // show anything to the user.
                AppLog.w(TAG, "获取用户信息失败，跳过发送用户登录信息")
            }
        }
    }

    /**
     * 观察ViewModel的LiveData
     */
    private fun observeViewModel() {
        // 观察登录状态
        mViewModel.loginState.observe(this) { state ->
            handleLoginState(state)
        }

        // 观察加载状态
        mViewModel.isLoading.observe(this) { isLoading ->
            mBinding.btnLogin.isEnabled = !isLoading
            // The login button stays disabled for the whole loading period, which blocks repeated
            // email submissions. The waiting dialog follows the same flag.
            if (isLoading) {
                // 显示加载对话框
                DialogHelper.showWaitingDialog(this, getString(R.string.login_in_progress))
            } else {
                // 隐藏加载对话框
                DialogHelper.hideWaitingDialog()
            }
        }

        // 观察错误消息
        mViewModel.errorMessage.observe(this) { errorMessage ->
            if (errorMessage.isNotEmpty()) {
                // Empty messages are skipped, so a blank toast is never shown.
                ToastUtils.showShort(errorMessage)
            }
        }

        // 观察用户信息保存状态
        mViewModel.userInfoSaved.observe(this) { isSaved ->
            if (isSaved) {
                // This is the only caller of onLoginSuccess; false values are ignored.
                onLoginSuccess()
            }
        }
    }

    /**
     * Observers are attached before the stored-login check, which may then leave the screen
     * straight away.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // 初始化观察者
        observeViewModel()

        // 检查登录状态
        checkLoginStatus()
    }

    /**
     * 初始化状态栏样式
     * 实现基类方法
     */
    override  fun initImmersionBar() {
        // Status bar text is dark only when the skin is light and skinEnabled is true; the
        // navigation bar follows the same condition.
        ImmersionBar.with(this)
            .statusBarColorInt(SkinManager.resolveColor(this, R.attr.skinBgPage))
            .statusBarDarkFont(SkinManager.isLight() && skinEnabled)
            .apply {
                // Light skin: the navigation bar matches the page background and uses dark icons.
                // Otherwise it uses a fixed color resource with light icons.
                if (SkinManager.isLight() && skinEnabled) {
                    navigationBarColorInt(SkinManager.resolveColor(this@LoginActivity, R.attr.skinBgPage))
                    navigationBarDarkIcon(true)
                } else {
                    navigationBarColor(R.color.home_bottom_color)
                    navigationBarDarkIcon(false)
                }
            }
            .fitsSystemWindows(true)
            .init()
    }




    override fun initListener() {
        super.initListener()

        mBinding.register.setOnClickListener {
            ActivityUtils.startActivity(this, RegisterActivity::class.java)
        }

        mBinding.skipLogin.setOnClickListener {
            // Skipping opens MainActivity without any login, stores the skip flag, and then closes
            // this screen.
            ActivityUtils.startActivity(this, MainActivity::class.java)
            // 标记用户跳过登录
            MySPUtils.setSkip(true)
            finish()
        }

        mBinding.forgetPassword.setOnClickListener {
            // The marquee toggle and the navigation both happen on the same tap.
            TextUtils.toggleMarquee(mBinding.forgetPassword)
            ActivityUtils.startActivity(this, ForgotPasswordActivity::class.java)
        }

        // 登录 - 邮箱登录
        mBinding.btnLogin.setOnClickListener {
            loginWithEmailInput()
        }

        // 点击标题切换跑马灯效果
        mBinding.loginTitle.setOnClickListener {
            TextUtils.toggleMarquee(mBinding.loginTitle)
        }


        // Both agreement links share one Intent. Each click overwrites the isUserProtocol extra
        // before starting it, so the flag always matches the link that was tapped.
        val intent = Intent(this, UserPrivacyAgreementActivity::class.java)

        mBinding.userAgreement.setOnClickListener {
            // 点击切换跑马灯效果
            TextUtils.toggleMarquee(mBinding.userAgreement)
            intent.putExtra("isUserProtocol", true)
            ActivityUtils.startActivity(intent)
        }
        mBinding.privacyAgreement.setOnClickListener {
            // 点击切换跑马灯效果
            TextUtils.toggleMarquee(mBinding.privacyAgreement)
            intent.putExtra("isUserProtocol", false)
            ActivityUtils.startActivity(intent)
        }


        // 判断是国内还是国外
        if (CommonUtils.isForeign()) {
            // Only one of Google or WeChat is shown, and only the visible one gets a click
            // listener. The choice is made once, when the listeners are set.
            mBinding.ivGoogleLogin.visibility = View.VISIBLE
            mBinding.ivWechatLogin.visibility = View.GONE
            mBinding.ivGoogleLogin.setOnClickListener {
                loginWithGoogle()
            }
        } else {
            mBinding.ivGoogleLogin.visibility = View.GONE
            mBinding.ivWechatLogin.visibility = View.VISIBLE
            //微信登录
            mBinding.ivWechatLogin.setOnClickListener {
                loginWithWechat()
            }
        }

        // QQ登录
        mBinding.ivQqLogin.setOnClickListener {
            // QQ, Weibo and Facebook listeners are set in both regions; each method still checks
            // the install and agreement state itself.
            loginWithQq()
        }

        // 微博登录
        mBinding.ivSinaLogin.setOnClickListener {
            loginWithWeibo()
        }

        // Facebook登录
        mBinding.ivFacebookLogin.setOnClickListener {
            loginWithFacebook()
        }

        //输入框右侧图片点击事件，显示密码，也有隐藏密码功能
        mBinding.etPassword.setOnTouchListener { v, event ->
            EditUtils().showPassword(event, mBinding.etPassword, this@LoginActivity)
        }
    }


    /**
     * All four labels get their text through the same helper, and initListener pairs them with
     * toggleMarquee on click.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // 设置用户协议和隐私协议文字
        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.userAgreement,
            getString(R.string.user_agreement_text)
        )

        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.privacyAgreement,
            getString(R.string.privacy_agreement)
        )

        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.loginTitle,
            getString(R.string.email_login)
        )

        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.forgetPassword,
            getString(R.string.forget_password)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 处理Google登录结果
        val loginManager = (applicationContext as AiGadgetsApp).thirdPartyLoginManager
        // Every result, whatever its request code, is passed on as a GOOGLE result, with
        // requestCode, resultCode and data unchanged.
        loginManager.handleActivityResult(
            com.fenrozo.smartwatch.thirdpartylogin.model.LoginType.GOOGLE,
            requestCode,
            resultCode,
            data
        )
    }


    /**
     * Only delegates to the base class; onResume below does the same.
     */
    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onResume() {
        super.onResume()
    }
}
