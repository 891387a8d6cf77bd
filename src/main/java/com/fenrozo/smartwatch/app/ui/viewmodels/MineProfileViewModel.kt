/*
 * Backs the profile screen with LiveData for login state, the four profile fields (name, avatar,
 * gender, birthday) and one-shot UI event flags, each of which the screen clears through a
 * matching reset method. On creation it fills placeholders, checks login state and, if logged in,
 * reads the cached user and keeps its token for later server calls. Each field edit follows the
 * same path: read the current user, call updateUserInfoPartial, then on success write the local
 * database, post the new value and fetch the profile again for logging. A new avatar is first
 * uploaded to Qiniu and its URL then goes through the same edit path. Logout and account deletion
 * clear local login state and send the user to LoginActivity.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel
import com.fenrozo.smartwatch.app.db.repository.AuthRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.service.AiVoiceManager
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.ui.activities.login.LoginActivity
import com.fenrozo.smartwatch.app.ui.activities.mine.MineProfileActivity
import com.fenrozo.smartwatch.app.utils.ImageUtils
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.QiNiuYunUtils
import com.fenrozo.smartwatch.app.utils.RoomAuthHelper
import com.fenrozo.smartwatch.app.utils.UIHelper
import com.fenrozo.smartwatch.network.enums.GenderEnum
import com.fenrozo.smartwatch.network.manager.AuthManager
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import org.json.JSONObject
import java.io.File

/**
 * 个人资料页面ViewModel
 * 负责：
 * 1. 用户信息状态管理
 * 2. 登录状态检查
 * 3. 退出登录逻辑
 * 4. 编辑功能状态管理
 */
class MineProfileViewModel : BaseViewModel() {

    /**
     * Local store of the signed-in user; every read of the current user in this class goes through
     * this instance, except one inside the delete-account success callback.
     */
    private val dbAuthRepository: AuthRepository = AuthRepository.getInstance()

    /**
     * Remote client for profile updates, account deletion, Qiniu upload tokens and profile reads;
     * all of its calls here report back through onSuccess/onError callbacks.
     */
    private val authManager = AuthManager.getInstance();

    /**
     * Set only by loadUserInfo; every sync and verify call sends token ?: "", so an edit issued
     * before loadUserInfo has finished sends an empty token.
     */
    var token: String? = null;
    // ==================== 用户信息相关 ====================

    private val _isLoggedIn = MutableLiveData<Boolean>()
    /**
     * Edit, logout and the logout-dialog click all branch on this value, and any value other than
     * true counts as logged out.
     */
    val isLoggedIn: LiveData<Boolean> = _isLoggedIn

    private val _userName = MutableLiveData<String>()
    val userName: LiveData<String> = _userName

    private val _userAvatar = MutableLiveData<String>()
    val userAvatar: LiveData<String> = _userAvatar

    private val _userGender = MutableLiveData<String>()
    val userGender: LiveData<String> = _userGender

    private val _userBirthday = MutableLiveData<String>()
    val userBirthday: LiveData<String> = _userBirthday

    private val _showLogoutDialog = MutableLiveData<Boolean>()
    /**
     * Set to true only by onLogoutClick when the user is logged in; it stays true until the screen
     * calls resetLogoutDialog.
     */
    val showLogoutDialog: LiveData<Boolean> = _showLogoutDialog

    private val _logoutButtonText = MutableLiveData<String>()
    val logoutButtonText: LiveData<String> = _logoutButtonText

    private val _navigateToLogin = MutableLiveData<Boolean>()
    /**
     * One-shot flag set only when the logout button is pressed while logged out;
     * resetNavigationEvents clears it so that a re-observation does not navigate a second time.
     */
    val navigateToLogin: LiveData<Boolean> = _navigateToLogin

    private val _showToast = MutableLiveData<String>()
    /**
     * Carries user-visible messages; clearToast sets it to "", so an observer has to skip empty
     * strings.
     */
    val showToast: LiveData<String> = _showToast

    // ==================== 编辑功能相关 ====================

    private val _showAvatarBottomSheet = MutableLiveData<Boolean>()
    /**
     * The four bottom-sheet flags are set to true by the matching edit click, and only when the
     * user is logged in; resetBottomSheetEvents clears all four together.
     */
    val showAvatarBottomSheet: LiveData<Boolean> = _showAvatarBottomSheet

    private val _showNicknameBottomSheet = MutableLiveData<Boolean>()
    val showNicknameBottomSheet: LiveData<Boolean> = _showNicknameBottomSheet

    private val _showGenderBottomSheet = MutableLiveData<Boolean>()
    val showGenderBottomSheet: LiveData<Boolean> = _showGenderBottomSheet

    private val _showDatePickerBottomSheet = MutableLiveData<Boolean>()
    val showDatePickerBottomSheet: LiveData<Boolean> = _showDatePickerBottomSheet

    // ==================== 权限和图片选择相关 ====================

    private val _requestCameraPermission = MutableLiveData<Boolean>()
    /**
     * Permission request flags are raised by the photo and album clicks without any login check;
     * the screen is expected to call openCamera or openAlbum once permission is granted.
     */
    val requestCameraPermission: LiveData<Boolean> = _requestCameraPermission

    private val _requestAlbumPermission = MutableLiveData<Boolean>()
    val requestAlbumPermission: LiveData<Boolean> = _requestAlbumPermission

    private val _openCamera = MutableLiveData<Boolean>()
    /**
     * Raised by openCamera and openAlbum after permission is granted, and cleared together by
     * resetImageSelectionEvents.
     */
    val openCamera: LiveData<Boolean> = _openCamera

    private val _openAlbum = MutableLiveData<Boolean>()
    val openAlbum: LiveData<Boolean> = _openAlbum

    // ==================== 通用状态 ====================

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _currentBirthday = MutableLiveData<String>()
    /**
     * Holds whatever birthday the screen passes to setCurrentBirthday; nothing in this class reads
     * it back.
     */
    val currentBirthday: LiveData<String> = _currentBirthday

    private val _selectedImageBitmap = MutableLiveData<Bitmap?>()
    val selectedImageBitmap: LiveData<Bitmap?> = _selectedImageBitmap

    private val _selectedImageUri = MutableLiveData<String?>()
    /**
     * Holds either a content URI string or an absolute file path, depending on whether
     * setSelectedImageUri or setSelectedImageFile set it.
     */
    val selectedImageUri: LiveData<String?> = _selectedImageUri

    // ==================== 初始化 ====================
    
    init {
        // Placeholders are set synchronously with value, so observers see a full default state
        // before the asynchronous login check posts any real data.
        _userName.value = UIHelper.getString(R.string.user_default_name)
        _userAvatar.value = ""
        _userGender.value = UIHelper.getString(R.string.gender_tv)
        _userBirthday.value = UIHelper.getString(R.string.birthday_tv)
        _isLoggedIn.value = false
        _showLogoutDialog.value = false
        _logoutButtonText.value = UIHelper.getString(R.string.login)
        // Called last so that its posted values arrive after, and override, the defaults set
        // above.
        checkLoginStatus()
    }

    /**
     * 检查登录状态
     */
    private fun checkLoginStatus() {
        // Values are set with postValue inside launchIO blocks, because the block may run off the
        // main thread.
        launchIO {
            try {
                // The login result is posted before the user is loaded, so the screen can show the
                // logged-in state while the name and avatar are still placeholders.
                val isLoggedIn = RoomAuthHelper.isLoggedIn()
                _isLoggedIn.postValue(isLoggedIn)
                if (isLoggedIn) {
                    _logoutButtonText.postValue(UIHelper.getString(R.string.exit_logout))
                    // Starts a second launchIO block, so user fields and the token arrive after
                    // this check has already posted its own values.
                    loadUserInfo()
                } else {
                    _logoutButtonText.postValue(UIHelper.getString(R.string.login))
                }
            } catch (e: Exception) {
                logE("checkLoginStatus", "检查登录状态失败", e)
                // On any failure the screen falls back to the logged-out state, even if a user is
                // actually stored.
                _isLoggedIn.postValue(false)
                _logoutButtonText.postValue(UIHelper.getString(R.string.login))
            }
        }
    }

    /**
     * 加载用户信息
     */
    private fun loadUserInfo() {
        launchIO {
            try {
                val currentUser = dbAuthRepository.getCurrentUser()
                if (currentUser != null) {
                    // A null name or avatar falls back to the default name and "", so observers
                    // never receive null for these fields.
                    _userName.postValue(currentUser.name ?: UIHelper.getString(R.string.user_default_name))
                    _userAvatar.postValue(currentUser.avatar ?: "")
                    // Maps the stored gender string to a label. For example "1" gives male and "2"
                    // gives female, while "0", null or any other value such as "7" gives secrecy.
                    val genderText = currentUser.gender?.let { 
                        when (it) {
                            "0" -> UIHelper.getString(R.string.secrecy)
                            "1" -> UIHelper.getString(R.string.male)
                            "2" -> UIHelper.getString(R.string.female)
                            else -> UIHelper.getString(R.string.secrecy)
                        }
                    } ?: UIHelper.getString(R.string.secrecy)
                    _userGender.postValue(genderText)
                    // A null, empty or blank birthday (for example "  ") shows the birthday
                    // placeholder instead.
                    _userBirthday.postValue(currentUser.birthday?.takeIf { it.isNotBlank() } ?: UIHelper.getString(R.string.birthday_tv))
                    
                    logD(
                        "loadUserInfo",
                        "用户信息加载成功: name=${currentUser.name}, gender=${currentUser.gender}->$genderText, birthday=${currentUser.birthday}"
                    )

                    // The token comes from the cached user record here, and it is not refreshed
                    // again until the next login check.
                    token = currentUser.token

                    logI("loadUserInfo","用户Token: ***,用户ID: ${currentUser.userId}")
                } else {
                    logW("loadUserInfo", "未找到用户信息")
                }
            } catch (e: Exception) {
                logE("loadUserInfo", "加载用户信息失败", e)
            }
        }
    }
    
    // ==================== 用户操作 ====================

    /**
     * 清除Toast消息
     */
    fun clearToast() {
        // Sets the empty string with value, so this must be called on the main thread.
        _showToast.value = ""
    }

    /**
     * 手动刷新用户信息
     */
    fun refreshUserInfo() {
        // Re-runs the full login check, which reposts every field and reloads the token.
        checkLoginStatus()
    }

    /**
     * 加载用户数据
     */
    fun loadUserData() {
        // Does exactly what refreshUserInfo does; both only call checkLoginStatus.
        checkLoginStatus()
    }

    /**
     * 退出登录按钮点击
     */
    fun onLogoutButtonClick() {
        // When logged in, logout runs at once with no confirmation; the dialog path is handled by
        // onLogoutClick.
        if (_isLoggedIn.value == true) {
            performLogout()
        } else {
            _navigateToLogin.value = true
        }
    }

    /**
     * 退出登录点击
     */
    fun onLogoutClick() {
        // Only opens the confirmation dialog; the logout itself happens elsewhere, through
        // onLogoutButtonClick.
        if (_isLoggedIn.value == true) {
            _showLogoutDialog.value = true
        } else {
            _showToast.value = UIHelper.getString(R.string.please_log_in_first)
        }
    }

    /**
     * 确认退出登录
     */
    private fun performLogout() {
        launchIO {
            try {
                // 获取当前用户用于退出登录
                var user = dbAuthRepository.getCurrentUser()
                // With no stored user, the device and database steps are skipped, but the password
                // and voice credentials are still cleared and the user is still sent to login.
                if (user != null) {
                    // 用户退出登录时，通知设备清除当前用户的登录信息
                    sendUserLoginInfoToDeviceOnLogout()
                    // Writes the user's current profile values back unchanged before exitLogin is
                    // called for the same email.
                    dbAuthRepository.updateUserInfo(user.email,user.avatar,user.name,user.gender,user.birthday,user.deviceId)
                    AppLog.i(TAG, "performLogout: $user" )
                    // 调用退出登录
                    RoomAuthHelper.exitLogin(user.email)
                }
                // Runs on every successful path, whether or not a user record was found.
                SPManager.putString("user_password","")
                AiVoiceManager.clearPersistedCredential()
                // 更新UI状态
                _isLoggedIn.postValue(false)
                // The UI state is posted before navigation, but finishAllActivities closes this
                // screen, so these values matter only while it is still alive.
                _logoutButtonText.postValue(UIHelper.getString(R.string.login))
                _showToast.postValue(UIHelper.getString(R.string.logout_success))
                // LoginActivity is started before all activities are finished, and
                // finishAllActivities is called last.
                ActivityUtils.startActivity(LoginActivity::class.java)
                ActivityUtils.finishAllActivities()
                logD("performLogout", "用户已退出登录")
            } catch (e: Exception) {
                // Any exception here aborts the remaining steps, including one thrown by the
                // device step, which runs before exitLogin, so the local login state may stay
                // unchanged.
                logE("performLogout", "退出登录失败", e)
                _showToast.postValue(UIHelper.getString(R.string.logout_failed))
            }
        }
    }

    /**
     * 用户退出登录时，通知设备清除当前用户的登录信息
     * 设置用户ID信息包：userId=0，清除设备上的用户信息
     */
    private fun sendUserLoginInfoToDeviceOnLogout() {
        // The !! throws if the stored MAC address is null; the exception reaches performLogout's
        // catch, which shows logout_failed.
        val deviceMacAddress = MySPUtils.getDeviceMac()!!
        if (deviceMacAddress.isEmpty()) {
            logD("sendUserLoginInfoToDeviceOnLogout", "设备MAC地址为空，跳过发送用户登录信息")
            return
        }
        
        // The device is notified only when a MAC address is stored and that device is connected;
        // otherwise logout goes on without it.
        if (!isDeviceConnected(deviceMacAddress)) {
            logD("sendUserLoginInfoToDeviceOnLogout", "设备未连接，跳过发送用户登录信息")
            return
        }

        val userId = 0L
        // The !! throws if the SDK returns no command, which aborts logout in the same way as a
        // null MAC address.
        val cmd = SendData.getAiGlassesUserLoginInfo(userId)!!
        // The write result is only logged; logout neither waits for this callback nor depends on
        // it.
        writeData(cmd) { success, error ->
            if (success) {
                logD(
                    "sendUserLoginInfoToDeviceOnLogout",
                    "退出登录时已清除设备上的用户登录信息: userId=0"
                )
            } else {
                logE(
                    "sendUserLoginInfoToDeviceOnLogout",
                    "退出登录时清除设备上的用户登录信息失败: $error"
                )
            }
        }
    }
    
    // ==================== 编辑功能相关 ====================
    
    /**
     * 编辑头像点击
     */
    fun onAvatarEditClick() {
        // The four edit clicks share one rule: when logged in they raise their sheet flag,
        // otherwise they show the please-log-in toast.
        if (_isLoggedIn.value == true) {
            _showAvatarBottomSheet.value = true
        } else {
            _showToast.value = UIHelper.getString(R.string.please_log_in_first)
        }
    }
    
    /**
     * 编辑昵称点击
     */
    fun onNicknameEditClick() {
        if (_isLoggedIn.value == true) {
            _showNicknameBottomSheet.value = true
        } else {
            _showToast.value = UIHelper.getString(R.string.please_log_in_first)
        }
    }
    
    /**
     * 编辑性别点击
     */
    fun onGenderEditClick() {
        if (_isLoggedIn.value == true) {
            _showGenderBottomSheet.value = true
        } else {
            _showToast.value = UIHelper.getString(R.string.please_log_in_first)
        }
    }

    /**
     * 编辑生日点击
     */
    fun onBirthdayEditClick() {
        if (_isLoggedIn.value == true) {
            _showDatePickerBottomSheet.value = true
        } else {
            _showToast.value = UIHelper.getString(R.string.please_log_in_first)
        }
    }


    /**
     * 拍照点击
     */
    fun onTakePhotoClick() {
        // Raised with no login check, unlike the edit clicks.
        _requestCameraPermission.value = true
    }
    
    /**
     * 从相册选择点击
     */
    fun onChooseFromAlbumClick() {
        _requestAlbumPermission.value = true
    }
    

    
    // ==================== 事件重置方法 ====================
    
    /**
     * 重置导航事件
     */
    fun resetNavigationEvents() {
        // Clearing these flags after handling them is required, because LiveData replays its last
        // value to new observers.
        _navigateToLogin.value = false
    }
    
    /**
     * 重置退出登录事件
     */
    fun resetLogoutDialog() {
        _showLogoutDialog.value = false
    }
    
    /**
     * 重置底部弹窗事件
     */
    fun resetBottomSheetEvents() {
        // Clears all four sheets at once, so dismissing one sheet also resets any other pending
        // sheet flag.
        _showAvatarBottomSheet.value = false
        _showNicknameBottomSheet.value = false
        _showGenderBottomSheet.value = false
        _showDatePickerBottomSheet.value = false
    }
    
    /**
     * 重置权限请求事件
     */
    fun resetPermissionEvents() {
        // Clears both permission flags together.
        _requestCameraPermission.value = false
        _requestAlbumPermission.value = false
    }
    

    
    /**
     * 图片选择事件
     */
    fun openCamera() {
        // Expected to be called after the camera permission has been granted.
        _openCamera.value = true
    }
    
    fun openAlbum() {
        _openAlbum.value = true
    }
    
    /**
     * 重置图片选择事件
     */
    fun resetImageSelectionEvents() {
        // Both image flags are cleared together, whichever one was raised.
        _openCamera.value = false
        _openAlbum.value = false
    }
    

    /**
     * 设置当前生日
     */
    fun setCurrentBirthday(birthday: String) {
        // Stores the value with value, so this must be called on the main thread.
        _currentBirthday.value = birthday
    }

    /**
     * 设置选中的图片URI
     */
    fun setSelectedImageUri(context: Context, uri: String?) {
        // The URI is posted before the upload, so the preview updates even if the conversion or
        // upload then fails.
        _selectedImageUri.value = uri
        // 如果选择了图片URI，立即转换为File并上传
        if (uri != null) {
            // If the URI cannot be turned into a file (a null result), nothing is uploaded and no
            // message is shown.
            val file = ImageUtils.getFileFromUri(context, Uri.parse(uri))
            // Starts the token → upload → updateAvatar → server sync chain.
            file?.let { uploadAvatarToQiNiu(it) }
        }
    }
    
    /**
     * 设置选中的图片文件
     */
    fun setSelectedImageFile(file: File) {
        // 保存文件路径用于显示
        _selectedImageUri.value = file.absolutePath
        // 直接上传文件到七牛云
        uploadAvatarToQiNiu(file)
    }
    
    /**
     * 设置加载状态
     */
    fun setLoading(loading: Boolean) {
        // Set with value, so this must be called on the main thread, unlike the postValue calls
        // made by performDeleteAccount.
        _isLoading.value = loading
    }
    
    // ==================== 业务逻辑方法 ====================

    
    /**
     * 更新头像
     */
    fun updateAvatar(avatarPath: String) {
        // Called with the uploaded URL, once the Qiniu upload has finished.
        launchIO {
            try {
                val currentUser = dbAuthRepository.getCurrentUser()
                if (currentUser != null) {
                    // The !! throws if the cached user has no userId; the exception is caught
                    // below and shows get_user_info_failed.
                    syncAvatarToServer(currentUser.userId!!.toLong(), avatarPath)
                } else {
                    _showToast.postValue(UIHelper.getString(R.string.user_not_logged_in))
                }
            } catch (e: Exception) {
                logE("updateAvatar", "获取用户信息失败", e)
                _showToast.postValue(UIHelper.getString(R.string.get_user_info_failed))
            }
        }
    }
    
    /**
     * 更新昵称
     */
    fun updateNickname(nickname: String) {
        // A blank nickname, for example "   ", is rejected on the calling thread before any
        // database or network call is made.
        if (nickname.isBlank()) {
            _showToast.value = UIHelper.getString(R.string.nickname_cannot_be_empty)
            return
        }
        
        // Unlike updateNickname, the gender and birthday updates do no input check and send their
        // values to the server as given.
        launchIO {
            try {
                val currentUser = dbAuthRepository.getCurrentUser()
                if (currentUser != null) {
                    syncNicknameToServer(currentUser.userId!!.toLong(), nickname)
                } else {
                    _showToast.postValue(UIHelper.getString(R.string.user_not_logged_in))
                }
            } catch (e: Exception) {
                logE("updateNickname", "获取用户信息失败", e)
                _showToast.postValue(UIHelper.getString(R.string.get_user_info_failed))
            }
        }
    }
    
    /**
     * 更新性别
     */
    fun updateGender(genderEnum: GenderEnum) {
        // The enum's code is what reaches the server and the local record.
        launchIO {
            try {
                val currentUser = dbAuthRepository.getCurrentUser()
                if (currentUser != null) {
                    syncGenderToServer(currentUser.userId!!.toLong(), genderEnum)
                } else {
                    _showToast.postValue(UIHelper.getString(R.string.user_not_logged_in))
                }
            } catch (e: Exception) {
                logE("updateGender", "获取用户信息失败", e)
                _showToast.postValue(UIHelper.getString(R.string.get_user_info_failed))
            }
        }
    }

    /**
     * 更新生日
     */
    fun updateBirthday(birthday: String) {
        // The birthday string is sent as given, with no format check in this class.
        launchIO {
            try {
                val currentUser = dbAuthRepository.getCurrentUser()
                if (currentUser != null) {
                    syncBirthdayToServer(currentUser.userId!!.toLong(), birthday)
                } else {
                    _showToast.postValue(UIHelper.getString(R.string.user_not_logged_in))
                }
            } catch (e: Exception) {
                logE("updateBirthday", "获取用户信息失败", e)
                _showToast.postValue(UIHelper.getString(R.string.get_user_info_failed))
            }
        }
    }

    /**
     * The four sync methods share one shape and differ only in the field sent, the local column
     * written and the LiveData posted.
     */
    private fun syncAvatarToServer(userId: Long, avatar: String) {
        // Only the avatar argument is passed, so only that field is sent to the server.
        authManager.updateUserInfoPartial(
            userId = userId,
            avatar = avatar,
            token = token?:"",
            onSuccess = { response ->
                if (response.isSuccess) {
                    // 服务器更新成功，同步到本地数据库
                    launchIO {
                        // The local write runs in its own launchIO block, so the LiveData and
                        // toast below are posted without waiting for it.
                        dbAuthRepository.getCurrentUser()?.let { user ->
                            dbAuthRepository.updateUserInfo(user.email, avatar, user.name, user.gender, user.birthday, user.deviceId)
                        }
                    }
                    // The observer receives the same "$domain/$key" URL that was sent to the
                    // server.
                    _userAvatar.postValue(avatar)
                    _showToast.postValue(UIHelper.getString(R.string.avatar_update_success))
                    logD("syncAvatarToServer", "头像同步到服务器成功: $avatar")

                    // 验证更新是否生效
                    verifyUserInfoUpdate(userId.toString(), "头像")
                } else {
                    // This failure branch covers a response the server returns as unsuccessful;
                    // transport failures go to onError instead.
                    _showToast.postValue(UIHelper.getString(R.string.avatar_sync_failed))
                    logE("syncAvatarToServer", "头像同步失败: ${response.errorOrDefault.message}")
                }
            },
            onError = { error ->
                val errorMessage = when {
                    // The first match wins and the checks ignore case. For example,
                    // "java.net.SocketException: Connection reset" maps to connection_reset, and a
                    // message that also contains "token已超时" still maps to connection_reset.
                    error.errorMessage.contains("Connection reset", ignoreCase = true) ->
                        UIHelper.getString(R.string.connection_reset)
                    error.errorMessage.contains("Connection timed out", ignoreCase = true) ->
                        UIHelper.getString(R.string.connection_timed_out)
                    // Only this branch shows the raw error message; every other branch maps to a
                    // localized string.
                    error.errorMessage.contains("网络连接失败", ignoreCase = true) ->
                        error.errorMessage
                    // Maps this message to the same token string used by every other error mapper
                    // in this class.
                    error.errorMessage.contains("token已超时", ignoreCase = true) ->
                        UIHelper.getString(R.string.user_token_empty_2)
                    else ->
                        UIHelper.getString(R.string.avatar_sync_failed)
                }
                _showToast.postValue(errorMessage)
                logE("syncAvatarToServer", "头像同步异常", Exception(error.errorMessage))
            }
        )
    }
    
    /**
     * 同步昵称到服务器
     */
    private fun syncNicknameToServer(userId: Long, nickname: String) {
        // Same flow as the avatar sync, but it sends the nickname and writes it to the local name
        // column.
        authManager.updateUserInfoPartial(
            userId = userId,
            nickname = nickname,
            token = token?:"",
            onSuccess = { response ->
                if (response.isSuccess) {
                    // 服务器更新成功，同步到本地数据库
                    launchIO {
                        dbAuthRepository.getCurrentUser()?.let { user ->
                            dbAuthRepository.updateUserInfo(user.email, user.avatar, nickname, user.gender, user.birthday, user.deviceId)
                        }
                    }
                    // The new name is posted at once, before the local database write has
                    // finished.
                    _userName.postValue(nickname)
                    _showToast.postValue(UIHelper.getString(R.string.nickname_update_success))
                    logD("syncNicknameToServer", "昵称同步到服务器成功: $nickname")

                    // 验证更新是否生效
                    verifyUserInfoUpdate(userId.toString(), "昵称")
                } else {
                    _showToast.postValue(UIHelper.getString(R.string.nickname_sync_failed))
                    logE("syncNicknameToServer", "昵称同步失败: ${response.errorOrDefault.message}")
                }
            },
            onError = { error ->
                val errorMessage = when {
                    error.errorMessage.contains("Connection reset", ignoreCase = true) ->
                        UIHelper.getString(R.string.connection_reset)
                    error.errorMessage.contains("Connection timed out", ignoreCase = true) ->
                        UIHelper.getString(R.string.connection_timed_out)
                    error.errorMessage.contains("网络连接失败", ignoreCase = true) ->
                        error.errorMessage
                    error.errorMessage.contains("token已超时", ignoreCase = true) ->
                        UIHelper.getString(R.string.user_token_empty_2)
                    else ->
                        UIHelper.getString(R.string.nickname_sync_failed)
                }
                _showToast.postValue(errorMessage)
                logE("syncNicknameToServer", "昵称同步异常", Exception(error.errorMessage))
            }
        )
    }
    
    /**
     * 同步性别到服务器
     */
    private fun syncGenderToServer(userId: Long, genderEnum: GenderEnum) {
        // Logs only whether a token is present, never its value.
        AppLog.i(TAG, "syncGenderToServer: hasToken=${!token.isNullOrEmpty()}"  )
        authManager.updateUserInfoPartial(
            userId = userId,
            sex = genderEnum.code,
            token = token?:"",
            onSuccess = { response ->
                if (response.isSuccess) {
                    // 服务器更新成功，同步到本地数据库
                    launchIO {
                        dbAuthRepository.getCurrentUser()?.let { user ->
                            dbAuthRepository.updateUserInfo(user.email, user.avatar, user.name, genderEnum.code.toString(), user.birthday, user.deviceId)
                        }
                    }
                    // Uses the same code-to-label mapping as loadUserInfo, but on the enum's
                    // integer code; for example code 2 gives the female label.
                    val genderText = when (genderEnum.code) {
                        0 -> UIHelper.getString(R.string.secrecy)
                        1 -> UIHelper.getString(R.string.male)
                        2 -> UIHelper.getString(R.string.female)
                        else -> UIHelper.getString(R.string.secrecy)
                    }
                    _userGender.postValue(genderText)
                    _showToast.postValue(UIHelper.getString(R.string.gender_update_success))
                    logD("syncGenderToServer", "性别同步到服务器成功: ${genderEnum.description} (${genderEnum.code})")

                    // 验证更新是否生效
                    verifyUserInfoUpdate(userId.toString(), "性别")
                } else {
                    _showToast.postValue(UIHelper.getString(R.string.gender_sync_failed))
                    logE("syncGenderToServer", "性别同步失败: ${response.errorOrDefault.message}")
                }
            },
            onError = { error ->
                val errorMessage = when {
                    error.errorMessage.contains("Connection reset", ignoreCase = true) ->
                        UIHelper.getString(R.string.connection_reset)
                    error.errorMessage.contains("Connection timed out", ignoreCase = true) ->
                        UIHelper.getString(R.string.connection_timed_out)
                    error.errorMessage.contains("网络连接失败", ignoreCase = true) ->
                        error.errorMessage
                    error.errorMessage.contains("token已超时", ignoreCase = true) ->
                        UIHelper.getString(R.string.user_token_empty_2)
                    else ->
                        UIHelper.getString(R.string.gender_sync_failed)
                }
                _showToast.postValue(errorMessage)
                logE("syncGenderToServer", "性别同步异常", Exception(error.errorMessage))
            }
        )
    }

    /**
     * 同步生日到服务器
     */
    private fun syncBirthdayToServer(userId: Long, birthday: String) {
        // Same flow as the avatar sync, but it sends the birthday and writes it to the local
        // birthday column.
        authManager.updateUserInfoPartial(
            userId = userId,
            birthday = birthday,
            token = token?:"",
            onSuccess = { response ->
                if (response.isSuccess) {
                    // 服务器更新成功，同步到本地数据库
                    launchIO {
                        dbAuthRepository.getCurrentUser()?.let { user ->
                            dbAuthRepository.updateUserInfo(user.email, user.avatar, user.name, user.gender, birthday, user.deviceId)
                        }
                    }
                    _userBirthday.postValue(birthday)
                    _showToast.postValue(UIHelper.getString(R.string.birthday_update_success))
                    logD("syncBirthdayToServer", "生日同步到服务器成功: $birthday")

                    // 验证更新是否生效
                    verifyUserInfoUpdate(userId.toString(), "生日")
                } else {
                    _showToast.postValue(UIHelper.getString(R.string.birthday_sync_failed))
                    logE("syncBirthdayToServer", "生日同步失败: ${response.errorOrDefault.message}")
                }
            },
            onError = { error ->
                val errorMessage = when {
                    error.errorMessage.contains("Connection reset", ignoreCase = true) ->
                        UIHelper.getString(R.string.connection_reset)
                    error.errorMessage.contains("Connection timed out", ignoreCase = true) ->
                        UIHelper.getString(R.string.connection_timed_out)
                    error.errorMessage.contains("网络连接失败", ignoreCase = true) ->
                        error.errorMessage
                    error.errorMessage.contains("token已超时", ignoreCase = true) ->
                        UIHelper.getString(R.string.user_token_empty_2)
                    else ->
                        UIHelper.getString(R.string.birthday_sync_failed)
                }
                _showToast.postValue(errorMessage)
                logE("syncBirthdayToServer", "生日同步异常", Exception(error.errorMessage))
            }
        )
    }

    /**
     * 删除账户
     */
    fun performDeleteAccount() {
        // _isLoading is set back to false on every path: no user, success, server failure, network
        // error and exception.
        launchIO {
            try {
                // postValue is used because this runs inside launchIO.
                _isLoading.postValue(true)
                
                val currentUser = dbAuthRepository.getCurrentUser()
                if (currentUser == null) {
                    _showToast.postValue(UIHelper.getString(R.string.user_not_logged_in))
                    _isLoading.postValue(false)
                    return@launchIO
                }

                // A local token is read from the cached user here; it shadows the token field, so
                // deletion does not depend on loadUserInfo having run.
                val token = currentUser.token ?: ""

                // Once this call returns, the try block ends; errors reported later arrive through
                // onError, not through the catch below.
                authManager.deleteAccount(
                    token = token,
                    onSuccess = { response ->
                        if (response.isSuccess) {

                            // 更新UI状态
                            launchIO {
                                // Local logout runs in a separate launchIO block, so navigation
                                // below can happen before exitLogin finishes.
                                AuthRepository.getInstance().getCurrentUser()?.let { user ->
                                    RoomAuthHelper.exitLogin(user.email)
                                }
                            }
                            // Unlike performLogout, this path does not clear the stored password,
                            // the voice credentials or the device user info.
                            _isLoggedIn.postValue(false)
                            _logoutButtonText.postValue(UIHelper.getString(R.string.login))
                            _showToast.postValue(UIHelper.getString(R.string.delete_account_success))
                            ActivityUtils.startActivity(LoginActivity::class.java)
                            // Only the profile activity is finished here, not all activities as in
                            // logout.
                            ActivityUtils.finishActivity(MineProfileActivity::class.java)
                            logD("performDeleteAccount", "账户删除成功")
                        } else {
                            // On an unsuccessful response, response.data is shown as the message
                            // when it is present; otherwise the generic failure string is shown.
                            _showToast.postValue(response.data ?: UIHelper.getString(R.string.delete_account_failed))
                            logE("performDeleteAccount", "删除账户失败: ${response.data}")
                        }
                        _isLoading.postValue(false)
                    },
                    onError = { error ->
                        val errorMessage = when {
                            error.errorMessage.contains("Connection reset", ignoreCase = true) ->
                                UIHelper.getString(R.string.connection_reset)
                            error.errorMessage.contains("Connection timed out", ignoreCase = true) ->
                                UIHelper.getString(R.string.connection_timed_out)
                            error.errorMessage.contains("网络连接失败", ignoreCase = true) ->
                                error.errorMessage
                            error.errorMessage.contains("token已超时", ignoreCase = true) ->
                                UIHelper.getString(R.string.user_token_empty_2)
                            else ->
                                UIHelper.getString(R.string.delete_account_failed)
                        }
                        _showToast.postValue(errorMessage)
                        logE("performDeleteAccount", "删除账户网络错误:${error.errorMessage}")
                        _isLoading.postValue(false)
                    }
                )
                
            } catch (e: Exception) {
                // Catches only exceptions thrown before or during the deleteAccount call itself.
                _showToast.postValue(UIHelper.getString(R.string.delete_account_failed))
                logE("performDeleteAccount", "删除账户异常", e)
                _isLoading.postValue(false)
            }
        }
    }
    /**
     * 上传文件到七牛云
     */
    private fun uploadToQiNiu(file: File, domain: String, token: String) {
        // The same "uploading" toast was already posted by uploadAvatarToQiNiu, so it appears
        // twice in a row.
        _showToast.postValue(UIHelper.getString(R.string.upload_avatar))
        logD("uploadToQiNiu", "开始上传: file=${file.absolutePath}, domain=$domain, token=***")
        // The upload manager is obtained from HttpHelper for each upload.
        val uploadManager = com.fenrozo.smartwatch.app.api.HttpHelper.qiniuUploadManager()
        // Qiniu UploadOptions with no extra params, mime type, progress handler or cancel signal,
        // and with CRC checking turned off.
        val uploadOptions = UploadOptions(null, null, false, null, null)

        // The object key comes from QiNiuYunUtils.getAvatarKey, and the completion handler gets
        // back the key that was actually stored.
        uploadManager.put(
            file,
            QiNiuYunUtils.getAvatarKey(),
            token,
            object : UpCompletionHandler {
                override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
                    // On success, the avatar URL is built as "$domain/$key". For example, domain
                    // "img-host" and key "a.jpg" give "img-host/a.jpg", which is passed to
                    // updateAvatar.
                    if (info != null && info.isOK) {
                        // 上传成功后将头像地址同步到服务器
                        updateAvatar("$domain/$key")
                    } else {
                        // A null info or a non-OK status both end here; the error is logged and
                        // the user sees a generic upload-failed toast.
                        logE("uploadToQiNiu", "上传失败: ${info?.error}")
                        _showToast.postValue(UIHelper.getString(R.string.upload_avatar_failed))
                    }
                }
            },
            uploadOptions
        )
       
    }

    /**
     * 上传头像到七牛云
     * 先获取上传凭证，然后上传到七牛云
     */
    private fun uploadAvatarToQiNiu(file: File) {
        // Runs in two steps: fetch an upload token and domain from the server, then upload with
        // them. No upload starts if the token request fails.
        launchIO {
            try {
                _showToast.postValue(UIHelper.getString(R.string.upload_avatar))
                // The try/catch around this call catches only synchronous exceptions; token errors
                // come back through onError.
                authManager.getQiNiuUploadToken(
                    onSuccess = { domain, token ->
                        logD("uploadAvatarToQiNiu", "获取到七牛云token: domain=$domain, token=***")
                        uploadToQiNiu(file, domain, token)
                    },
                    onError = { error ->
                        _showToast.postValue("获取上传凭证失败: ${error.errorMessage}")
                        logE("uploadAvatarToQiNiu", "获取七牛云token失败", Exception(error.errorMessage))
                    }
                )
            } catch (e: Exception) {
                logE("uploadAvatarToQiNiu", "上传头像失败", e)
                _showToast.postValue(UIHelper.getString(R.string.upload_avatar_failed))
            }
        }
    }

    /**
     * 验证用户信息更新是否生效
     * @param userId 用户ID
     * @param fieldName 字段名称（用于日志）
     */
    private fun verifyUserInfoUpdate(userId: String, fieldName: String) {
        // Checks the result of an edit by reading the profile back. The result is only logged, and
        // no LiveData or toast changes, whatever the outcome.
        authManager.getUserInfo(
            userId = userId,
            token = token?:"",
            onSuccess = { response ->
                if (response.isSuccess && response.data != null) {
                    // A successful response with null data is logged as a verification failure in
                    // the else branch.
                    val userInfo = response.data!!
                    logD("verifyUserInfoUpdate", "=== $fieldName 更新验证 ===")
                    logD("verifyUserInfoUpdate", "用户ID: ${userInfo.id}")
                    logD("verifyUserInfoUpdate", "昵称: ${userInfo.nickname}")
                    logD("verifyUserInfoUpdate", "性别: ${userInfo.sex}")
                    logD("verifyUserInfoUpdate", "生日: ${userInfo.birthday}")
                    logD("verifyUserInfoUpdate", "头像: ${userInfo.avatar}")
                    logD("verifyUserInfoUpdate", "手机: ${userInfo.mobile}")
                    logD("verifyUserInfoUpdate", "身高: ${userInfo.height}")
                    logD("verifyUserInfoUpdate", "体重: ${userInfo.weight}")
                    logD("verifyUserInfoUpdate", "目标步数: ${userInfo.targetSteps}")
                    logD("verifyUserInfoUpdate", "目标睡眠: ${userInfo.targetSleep}")
                    logD("verifyUserInfoUpdate", "久坐提醒: ${userInfo.sitRemind}")
                    logD("verifyUserInfoUpdate", "距离单位: ${userInfo.distanceUnit}")
                    logD("verifyUserInfoUpdate", "体重单位: ${userInfo.weightUnit}")
                    logD("verifyUserInfoUpdate", "身高单位: ${userInfo.heightUnit}")
                    logD("verifyUserInfoUpdate", "=== 验证完成 ===")
                } else {
                    // Failures here are only logged, so a successful edit is never reported to the
                    // user as failed.
                    logE("verifyUserInfoUpdate", "$fieldName 更新验证失败：获取用户信息失败")
                }
            },
            onError = { error ->
                logE("verifyUserInfoUpdate", "$fieldName 更新验证异常（不影响主流程）", Exception(error.errorMessage))
            }
        )
    }

}
