/*
 * Holds the profile screen's state as LiveData: login flag, display name, ID text, avatar,
 * navigation flags and a toast message. On construction it sets placeholder strings and false,
 * then starts a background login check through RoomAuthHelper. A logged-in result triggers
 * loadUserInfo, which reads the current user from AuthRepository and posts that user's fields, or
 * placeholders when no user is found. Click handlers either set a navigation flag for the screen
 * to observe, start an activity directly, or, for feedback, check the cached login flag first.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.application.AiGadgetsApp
import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel
import com.fenrozo.smartwatch.app.db.repository.AuthRepository
import com.fenrozo.smartwatch.app.manager.GlassGuideVideoManager
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.AiGuideWebActivity
import com.fenrozo.smartwatch.app.ui.activities.mine.KeepAliveSettingsActivity
import com.fenrozo.smartwatch.app.ui.activities.mine.ModifyPasswordActivity
import com.fenrozo.smartwatch.app.utils.AiGuideUrlUtils
import com.fenrozo.smartwatch.app.utils.RoomAuthHelper
import com.fenrozo.smartwatch.app.utils.UIHelper

/**
 * 我的页面 ViewModel
 * 处理用户状态管理和导航逻辑
 */
class MineViewModel : BaseViewModel() {
    
    /**
     * Shared repository instance; loadUserInfo reads the current user from it.
     */
    private val dbAuthRepository = AuthRepository.instance
    
    // 用户登录状态
    private val _isLoggedIn = MutableLiveData<Boolean>()
    val isLoggedIn: LiveData<Boolean> = _isLoggedIn
    
    // 用户名称
    private val _userName = MutableLiveData<String>()
    val userName: LiveData<String> = _userName
    
    // 用户ID
    private val _userId = MutableLiveData<String>()
    val userId: LiveData<String> = _userId
    
    // 用户头像
    private val _userAvatar = MutableLiveData<String>()
    val userAvatar: LiveData<String> = _userAvatar
    
    // 页面导航事件
    private val _navigateToLogin = MutableLiveData<Boolean>()
    val navigateToLogin: LiveData<Boolean> = _navigateToLogin
    
    private val _navigateToProfile = MutableLiveData<Boolean>()
    val navigateToProfile: LiveData<Boolean> = _navigateToProfile

    private val _navigateToChangePassword = MutableLiveData<Boolean>()
    val navigateToChangePassword: LiveData<Boolean> = _navigateToChangePassword

    private val _navigateToAbout = MutableLiveData<Boolean>()
    val navigateToAbout: LiveData<Boolean> = _navigateToAbout
    
    private val _navigateToFeedback = MutableLiveData<Boolean>()
    val navigateToFeedback: LiveData<Boolean> = _navigateToFeedback
    
    // Toast 消息
    private val _showToast = MutableLiveData<String>()
    val showToast: LiveData<String> = _showToast

    private val glassGuideVideoManager = GlassGuideVideoManager.instance
    /**
     * Taken straight from GlassGuideVideoManager, so it shows whatever the manager holds;
     * onAiGuideClick reads its current value at click time instead of observing it.
     */
    val aiGuideUrl: LiveData<String?> = glassGuideVideoManager.aiGuideUrl
    
    /**
     * The seed values use setValue, which LiveData allows only on the main thread, so the
     * ViewModel must be created there; the background check later replaces them through postValue.
     */
    init {
        // 设置初始值
        _userName.value = UIHelper.getString(R.string.profile_username)
        _userId.value = UIHelper.getString(R.string.profile_user_id)
        _userAvatar.value = ""

        // 设置初始登录状态
        _isLoggedIn.value = false
        // 检查登录状态
        checkLoginStatus()
    }
    
    /**
     * 检查登录状态
     */
    private fun checkLoginStatus() {
        // Results from this coroutine are published with postValue, which LiveData accepts from
        // any thread.
        launchIO {
            try {
                // A true result loads the profile and posts true to _navigateToChangePassword;
                // that flag follows the login state rather than a click.
                RoomAuthHelper.checkLoginStatusInBackground { isLoggedIn ->
                    _isLoggedIn.postValue(isLoggedIn)
                    // 如果已登录，加载用户信息
                    if (isLoggedIn) {
                        loadUserInfo()
                        _navigateToChangePassword.postValue(true)
                    }else{
                        _navigateToChangePassword.postValue(false)
                    }
                }
            } catch (e: Exception) {
                logE("checkLoginStatus", "检查登录状态失败", e)
                // On failure only the login flag is reset; name, ID and avatar keep their current
                // values.
                _isLoggedIn.postValue(false)
            }
        }
    }
    
    /**
     * 加载用户信息
     */
    private fun loadUserInfo() {
        launchIO {
            try {
                // Returns null when no user is stored, which leads to the placeholder branch.
                val currentUser = dbAuthRepository.getCurrentUser()
                if (currentUser != null) {
                    _userName.postValue(currentUser.name ?: UIHelper.getString(R.string.user_default_name))
                    // Prefers userId and falls back to id; for example, a null userId with id 7
                    // gives "ID: 7".
                    _userId.postValue("ID: ${currentUser.userId ?: currentUser.id}")
                    _userAvatar.postValue(currentUser.avatar ?: "")
                    
                    logD("loadUserInfo", "用户信息加载成功: name=${currentUser.name}, userId=${currentUser.userId}, avatar=${currentUser.avatar}")
                } else {
                    // No stored user, so the same placeholders that init set are restored.
                    _userName.postValue(UIHelper.getString(R.string.profile_username))
                    _userId.postValue(UIHelper.getString(R.string.profile_user_id))
                    _userAvatar.postValue("")
                    
                    logW("loadUserInfo", "未找到用户信息")
                }
            } catch (e: Exception) {
                logE("loadUserInfo", "加载用户信息失败", e)
                // Errors reset the fields to the same placeholders as the no-user branch.
                _userName.postValue(UIHelper.getString(R.string.profile_username))
                _userId.postValue(UIHelper.getString(R.string.profile_user_id))
                _userAvatar.postValue("")
            }
        }
    }
    
    /**
     * 清除Toast消息
     */
    fun clearToast() {
        // Sets an empty string rather than null, so the LiveData still holds a String after the
        // message is used.
        _showToast.value = ""
    }
    
    /**
     * 处理个人信息点击
     */
    fun onPersonalInfoClick() {
        // The flag stays true until resetNavigationEvents runs, so an observer that attaches again
        // before then receives true again.
        _navigateToProfile.value = true
    }
    
    /**
     * 处理关于我们点击
     */
    fun onAboutUsClick() {
        _navigateToAbout.value = true
    }
    
    /**
     * 处理用户头像点击
     */
    fun onUserAvatarClick() {
        _navigateToLogin.value = true
    }

    /**
     * AI 指导说明跳转
     */
    fun onAiGuideClick(context: Context? = null) {
        // A missing or blank URL becomes "/" before it is passed to
        // AiGuideUrlUtils.buildAiGuideHomeUrl.
        val rawUrl = glassGuideVideoManager.aiGuideUrl.value?.takeIf { it.isNotBlank() } ?: "/"
        // ViewModel 拿不到 Activity，使用 Application 作为 Context 打开独立的 WebActivity
        val appContext = context ?: AiGadgetsApp.getContext()

        // The title is read from the same context that starts the activity.
        val title = appContext.getString(R.string.ai_guide)
        val finalUrl = AiGuideUrlUtils.buildAiGuideHomeUrl(rawUrl)
        AiGuideWebActivity.start(appContext, finalUrl, title)
    }

    /**
     * 修改密码
     */
    fun onChangePasswordClick() {
        // Starts the activity directly through ActivityUtils instead of setting a navigation flag.
        ActivityUtils.startActivity(ModifyPasswordActivity::class.java)
    }

    /**
     * 处理意见反馈点击
     */
    fun onFeedbackClick() {
        // Reads the cached flag, which stays false until the background check posts; a tap before
        // that shows the login toast.
        if (_isLoggedIn.value == true) {
            _navigateToFeedback.value = true
        } else {
            _showToast.value = UIHelper.getString(R.string.please_log_in_first)
        }
    }
    
    /**
     * 重置导航事件
     */
    fun resetNavigationEvents() {
        // Clears only the login, profile and about flags; the change-password and feedback flags
        // are left unchanged.
        _navigateToLogin.value = false
        _navigateToProfile.value = false
        _navigateToAbout.value = false
    }
    
    /**
     * 刷新用户信息
     */
    fun refreshUserInfo() {
        // Reruns the full check, so user fields are reloaded only when the result is logged in.
        checkLoginStatus()
    }

    /**
     * 打开保活设置页面
     */
    fun onKeepAliveSettingsClick() {
        ActivityUtils.startActivity(KeepAliveSettingsActivity::class.java)
    }
}
