/*
 * Profile screen that shows the user's avatar, nickname, gender and birthday, lets each be edited,
 * and offers logout. Row clicks go straight to the ViewModel, which answers by setting one-shot
 * LiveData flags. The observers react to those flags by opening a bottom sheet, a confirm dialog,
 * a permission check or an image picker, and then ask the ViewModel to reset the flag. Picked or
 * cropped images come back through onActivityResult and are handed to the ViewModel as a File or
 * URI string. Its LiveData then redraws the avatar. All four bottom sheets share the same margin
 * and background styling, applied when they are shown.
 */
package com.fenrozo.smartwatch.app.ui.activities.mine

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityMineProfileBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.activities.login.LoginActivity
import com.fenrozo.smartwatch.app.ui.viewmodels.MineProfileViewModel
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.GlideEngine
import com.fenrozo.smartwatch.app.utils.PermissionManager
import com.fenrozo.smartwatch.network.enums.GenderEnum
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.SystemAlbumResultHandler
import com.yalantis.ucrop.UCrop
import java.io.File
import java.util.Calendar

/**
 * Owns only views and platform callbacks. Edits, saved values and event state all live in
 * MineProfileViewModel, and this class reads them back through its LiveData.
 */
class MineProfileActivity :
    BaseMvvmActivity<ActivityMineProfileBinding, MineProfileViewModel>(R.layout.activity_mine_profile) {
    /**
     * Request code shared by the CAMERA permission request and the camera-plus-crop picker.
     * onRequestPermissionsResult and onActivityResult both branch on this value.
     */
    private val cameraRequestCode = 100
    /**
     * Request code for the gallery picker; its result is parsed in handleAlbumResult.
     */
    private val albumRequestCode = 101
    /**
     * Taken from UCrop so that a result from a standalone UCrop crop screen lands in the crop
     * branch of onActivityResult.
     */
    private val cropRequestCode = UCrop.REQUEST_CROP

    override fun initListener() {
        super.initListener()
        // Each row only reports the click. Whether a sheet or dialog opens is decided by the
        // ViewModel and surfaces through the observers in observeViewModel.
        mBinding.llAvatarEditing.setOnClickListener { mViewModel.onAvatarEditClick() }
        mBinding.llNicknameEditing.setOnClickListener { mViewModel.onNicknameEditClick() }
        mBinding.llGenderEditing.setOnClickListener { mViewModel.onGenderEditClick() }
        mBinding.llBirthdayEditing.setOnClickListener { mViewModel.onBirthdayEditClick() }
        mBinding.llLogout.setOnClickListener { mViewModel.onLogoutClick() }
        mBinding.btnLogout.setOnClickListener { mViewModel.onLogoutButtonClick() }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        setTitle(getString(R.string.profile_personal_info))

        // Observe ViewModel
        observeViewModel()
        // Observers are attached before loading, so the first values the load publishes are
        // already drawn.
        mViewModel.loadUserData()
    }

    private fun observeViewModel() {
        // Both branches set the same button text. Only the visibility of the logout row depends on
        // the login state.
        mViewModel.isLoggedIn.observe(this) { isLoggedIn ->
            if (isLoggedIn) {
                mBinding.btnLogout.text = mViewModel.logoutButtonText.value
                mBinding.llLogout.visibility = View.VISIBLE
            } else {
                mBinding.btnLogout.text = mViewModel.logoutButtonText.value
                mBinding.llLogout.visibility = View.GONE
            }

        }

        // 用户基本信息
        mViewModel.userName.observe(this) { userName ->
            mBinding.tvNickname.text = userName
        }

        // A null or empty avatar shows the bundled default. Anything else is loaded as a URL or
        // path by Glide in loadAvatar.
        mViewModel.userAvatar.observe(this) { userAvatar ->
            if (userAvatar.isNullOrEmpty()) {
                mBinding.ivMineProfileAvatar.setImageResource(R.mipmap.default_avatar)
            } else {
                loadAvatar(userAvatar)
            }
        }

        mViewModel.userGender.observe(this) { userGender ->
            mBinding.tvGender.text = userGender
        }

        // The shown text is copied back into currentBirthday, which showDatePickerSheet reads as
        // the picker's starting date.
        mViewModel.userBirthday.observe(this) { userBirthday ->
            mBinding.tvBirthday.text = userBirthday
            mViewModel.setCurrentBirthday(userBirthday)
        }

        // 弹窗显示
        mViewModel.showLogoutDialog.observe(this) { show ->
            if (show) {
                showLogoutDialog()
                mViewModel.resetLogoutDialog()
            }
        }

        mViewModel.logoutButtonText.observe(this) { text ->
            mBinding.btnLogout.text = text
        }

        // 导航事件
        mViewModel.navigateToLogin.observe(this) { navigate ->
            if (navigate) {
                ActivityUtils.startActivity(LoginActivity::class.java)
                mViewModel.resetNavigationEvents()
            }
        }

        // An empty message means there is nothing to show. clearToast runs only after a real
        // message has been displayed.
        mViewModel.showToast.observe(this) { message ->
            if (message.isNotEmpty()) {
                ToastUtils.showShort(message)
                mViewModel.clearToast()
            }
        }

        // 底部弹窗
        mViewModel.showAvatarBottomSheet.observe(this) { show ->
            if (show) {
                showAvatarSheet()
                mViewModel.resetBottomSheetEvents()
            }
        }

        mViewModel.showNicknameBottomSheet.observe(this) { show ->
            if (show) {
                showNicknameSheet()
                mViewModel.resetBottomSheetEvents()
            }
        }

        mViewModel.showGenderBottomSheet.observe(this) { show ->
            if (show) {
                showGenderSheet()
                mViewModel.resetBottomSheetEvents()
            }
        }

        mViewModel.showDatePickerBottomSheet.observe(this) { show ->
            if (show) {
                showDatePickerSheet()
                mViewModel.resetBottomSheetEvents()
            }
        }

        // 权限请求
        mViewModel.requestCameraPermission.observe(this) { request ->
            if (request) {
                checkCameraPermission()
                mViewModel.resetPermissionEvents()
            }
        }

        mViewModel.requestAlbumPermission.observe(this) { request ->
            if (request) {
                // No permission check happens here. openAlbum only forwards to the ViewModel, and
                // the gallery itself is launched by the openAlbum observer below.
                openAlbum()
                mViewModel.resetPermissionEvents()
            }
        }

        // 图片选择
        mViewModel.openCamera.observe(this) { open ->
            if (open) {
                launchCameraCropper()
                mViewModel.resetImageSelectionEvents()
            }
        }

        mViewModel.openAlbum.observe(this) { open ->
            if (open) {
                launchAlbumPicker()
                mViewModel.resetImageSelectionEvents()
            }
        }

        // 图片结果
        mViewModel.selectedImageBitmap.observe(this) { bitmap ->
            bitmap?.let {
                // 显示选择的图片
                mBinding.ivMineProfileAvatar.setImageBitmap(it)
            }
        }

        mViewModel.selectedImageUri.observe(this) { uri ->
            uri?.let {
                // 显示选择的图片
                mBinding.ivMineProfileAvatar.setImageURI(Uri.parse(it))
            }
        }

        // 加载状态
        mViewModel.isLoading.observe(this) { isLoading ->

        }

        mViewModel.currentBirthday.observe(this) { currentBirthday ->
        }
    }

    /**
     * Results of the camera picker, the gallery picker and the crop screen all arrive here, told
     * apart by request code. Every accepted image ends in setSelectedImageFile or
     * setSelectedImageUri.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK results and crop errors are handled, so cancelled picks and crops change nothing.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                cameraRequestCode -> {
                    // 相机回调
                    val result = PictureSelector.obtainMultipleResult(data)
                    if (!result.isNullOrEmpty()) {
                        // Only the first item is used, since the avatar takes one image.
                        val media = result[0]
                        // 优先使用裁剪路径，其次才原始路径
                        val cutPath = media.cutPath
                        // Path priority is crop output, then compressed copy, then original. For
                        // example, a cropped shot with cutPath set uses that path even when
                        // compressPath is also set.
                        val path = when {
                            cutPath != null -> cutPath
                            media.compressPath != null -> media.compressPath
                            else -> media.path
                        }

                        // Returning here ends all of onActivityResult, which is fine because
                        // nothing else runs after the when.
                        if (path.isNullOrEmpty()) return

                        val file = File(path)
                        // When the chosen path is not a readable file, only realPath is tried. If
                        // that is missing too, the camera result is dropped without a fallback
                        // URI, unlike the gallery branch.
                        if (file.exists()) {
                            mViewModel.setSelectedImageFile(file)
                        } else {
                            // 如果文件不存在，尝试使用realPath
                            val realPath = media.realPath
                            if (!realPath.isNullOrEmpty()) {
                                val realFile = File(realPath)
                                if (realFile.exists()) {
                                    mViewModel.setSelectedImageFile(realFile)
                                }
                            }
                        }
                    }
                }

                albumRequestCode -> {
                    // 相册回调
                    handleAlbumResult(data)
                }

                cropRequestCode -> {
                    // 裁剪回调
                    val resultUri = UCrop.getOutput(data!!)
                    if (resultUri != null) {
                        val file = File(resultUri.path ?: "")
                        if (file.exists()) {
                            mViewModel.setSelectedImageFile(file)
                        } else {
                            mViewModel.setSelectedImageUri(this, resultUri.toString())
                        }
                    }
                }

                96 -> {
                    // 裁剪失败回调
                    val error = UCrop.getError(data!!)
                    AppLog.i(TAG, "onActivityResult: 裁剪失败: ${error?.message}")
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            // 裁剪失败回调
            val error = UCrop.getError(data)
            AppLog.i(TAG, "onActivityResult: 裁剪失败: ${error?.message}")
        }
    }

    /**
     * Dismissing after each choice closes the sheet before the ViewModel's camera or album events
     * open the next screen.
     */
    private fun showAvatarSheet() {
        val dialog = BottomSheetDialog(this)
        val view: View = LayoutInflater.from(this)
            .inflate(R.layout.dialog_edit_avatar, null)
        dialog.setContentView(view)
        setupSheetShowListener(dialog)

        val takePhotoTextView = view.findViewById<TextView>(R.id.tv_taking_pictures)
        val pickFromGalleryTextView = view.findViewById<TextView>(R.id.tv_choose_from_gallery)
        val cancelTextView = view.findViewById<TextView>(R.id.tv_cancel)

        takePhotoTextView.setOnClickListener {
            mViewModel.onTakePhotoClick()
            dialog.dismiss()
        }

        pickFromGalleryTextView.setOnClickListener {
            mViewModel.onChooseFromAlbumClick()
            dialog.dismiss()
        }

        cancelTextView.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Prefills the current name and sends the typed text unchanged on confirm. Any trimming or
     * validation is left to updateNickname.
     */
    private fun showNicknameSheet() {
        val dialog = BottomSheetDialog(this)
        val view: View = LayoutInflater.from(this)
            .inflate(R.layout.dialog_edit_nickname, null)
        dialog.setContentView(view)
        setupSheetShowListener(dialog)

        val nicknameEditText = view.findViewById<EditText>(R.id.et_nickname)
        val cancelTextView = view.findViewById<TextView>(R.id.tv_cancel_nickname)
        val confirmTextView = view.findViewById<TextView>(R.id.tv_confirm_nickname)

        // 设置当前昵称到输入框
        nicknameEditText.setText(mViewModel.userName.value ?: "")

        // Opens the sheet fully expanded with the keyboard up. This call has to come before show()
        // for the initial state to take effect.
        configureSheetBehavior(dialog)

        cancelTextView.setOnClickListener { dialog.dismiss() }

        confirmTextView.setOnClickListener {
            val nickname = nicknameEditText.text.toString()
            mViewModel.updateNickname(nickname)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Parses a gallery pick via SystemAlbumResultHandler using the shared PictureSelectionConfig.
     * Null data or an empty selection leaves everything unchanged.
     */
    private fun handleAlbumResult(data: Intent?) {
        data?.let {
            val selectionData: MutableList<LocalMedia> =
                SystemAlbumResultHandler.handleSystemAlbumResult(
                    this,
                    it,
                    PictureSelectionConfig.getInstance()
                )
            if (!selectionData.isNullOrEmpty()) {
                val media = selectionData[0]

                // 优先使用裁剪路径，其次压缩路径和原始路径
                val imagePath = media.cutPath ?: media.compressPath ?: media.path

                if (imagePath.isNullOrEmpty()) {
                    return
                }

                val file = File(imagePath)
                if (file.exists()) {
                    mViewModel.setSelectedImageFile(file)
                } else {
                    // 如果文件不存在，尝试使用realPath
                    val realPath = media.realPath ?: media.androidQToPath
                    val realFile = if (!realPath.isNullOrEmpty()) File(realPath) else null
                    if (realFile != null && realFile.exists()) {
                        mViewModel.setSelectedImageFile(realFile)
                    } else {
                        // 如果都不存在，使用原始路径创建URI
                        mViewModel.setSelectedImageUri(this, imagePath)
                    }
                }

            }
        }
    }

    /**
     * Gender round-trips through display text. The checked button is chosen by comparing the shown
     * label against the localized strings, and confirm maps the button back to a GenderEnum.
     */
    private fun showGenderSheet() {
        val dialog = BottomSheetDialog(this)
        val view: View = LayoutInflater.from(this)
            .inflate(R.layout.dialog_edit_gender, null)
        dialog.setContentView(view)
        setupSheetShowListener(dialog)

        val radioGroup = view.findViewById<RadioGroup>(R.id.rg_gender)
        val cancelTextView = view.findViewById<TextView>(R.id.tv_cancel_gender)
        val confirmTextView = view.findViewById<TextView>(R.id.tv_confirm_gender)

        // 设置当前性别
        val currentGender = mBinding.tvGender.text
        // A label that matches none of the three strings, such as an empty one, leaves no button
        // checked.
        when (currentGender) {
            getString(R.string.male) -> radioGroup.check(R.id.rb_male)
            getString(R.string.female) -> radioGroup.check(R.id.rb_female)
            getString(R.string.secrecy) -> radioGroup.check(R.id.rb_private)
        }

        cancelTextView.setOnClickListener { dialog.dismiss() }

        confirmTextView.setOnClickListener {
            val selectedId = radioGroup.checkedRadioButtonId
            // No checked button (id -1) falls to the else branch, so confirming an untouched sheet
            // sends UNKNOWN, the same value as the private option.
            val gender = when (selectedId) {
                R.id.rb_male -> GenderEnum.MALE
                R.id.rb_female -> GenderEnum.FEMALE
                R.id.rb_private -> GenderEnum.UNKNOWN
                else -> GenderEnum.UNKNOWN
            }
            mViewModel.updateGender(gender)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Date picker sheet limited to 1 January 1950 through today. It starts at the stored birthday
     * when one can be parsed and returns the chosen date to the ViewModel as year-month-day text.
     */
    private fun showDatePickerSheet() {
        val dialog = BottomSheetDialog(this)
        val dialogContent: View = LayoutInflater.from(this)
            .inflate(R.layout.bottom_sheet_date_picker, null, false)
        val datePicker = dialogContent.findViewById<DatePicker>(R.id.date_picker)
        val cancelButton = dialogContent.findViewById<Button>(R.id.btn_cancel)
        val confirmButton = dialogContent.findViewById<Button>(R.id.btn_confirm)

        setupSheetShowListener(dialog)

        // 设置日期范围限制
        val calendar = Calendar.getInstance()
        datePicker.maxDate = calendar.timeInMillis

        // set() changes only the date fields and keeps the current time of day. minDate is
        // therefore that time on 1 January 1950.
        calendar.set(1950, Calendar.JANUARY, 1)
        datePicker.minDate = calendar.timeInMillis

        // A blank or missing birthday falls back to the birthday_tv string. Parsing that string
        // gives whatever dateParts it splits into.
        val currentDateText = mViewModel.currentBirthday.value?.takeIf { it.isNotBlank() }
            ?: getString(R.string.birthday_tv)

        // En dashes are normalized first, so "1990–03–07" and "1990-03-07" parse the same way.
        val dateParts = currentDateText
            .replace("–", "-")
            .split("-")

        // With fewer than three parts the picker keeps its default date, today. Unparsable parts
        // fall back separately: "x-03-07" gives year 1990, month index 2 and day 7.
        if (dateParts.size >= 3) {
            val year = dateParts[0].toIntOrNull() ?: 1990
            val month = (dateParts[1].toIntOrNull() ?: 1) - 1 // month is 0-based
            val day = dateParts[2].toIntOrNull() ?: 1
            datePicker.init(year, month, day, null)
        }

        val accentColor = SkinManager.resolveColor(this, R.attr.skinTextPrimary)
        tintPickerText(datePicker, accentColor)
        // Tinting runs once now and once more after the picker's pending layout work, so spinner
        // children that only exist later are recolored too.
        datePicker.post { tintPickerText(datePicker, accentColor) }

        cancelButton.setOnClickListener { dialog.dismiss() }

        confirmButton.setOnClickListener {
            val year = datePicker.year
            val month = datePicker.month + 1 // Calendar month is 0-based
            val day = datePicker.dayOfMonth

            // Month and day are not zero-padded. 7 March 1990 is sent as "1990-3-7", which the
            // parser above reads back as year 1990, month index 2 and day 7.
            val dateString = "$year-$month-$day"
            mViewModel.updateBirthday(dateString)
            dialog.dismiss()
        }

        // Content is attached only at this point, but the show listener registered earlier still
        // finds and styles the sheet container when show() runs.
        dialog.setContentView(dialogContent)
        dialog.show()
    }

    /**
     * Confirmation dialog shown when the ViewModel raises showLogoutDialog. Only the confirm
     * button calls into the ViewModel.
     */
    private fun showLogoutDialog() {
        DialogHelper.showConfirmCancelDialog(
            context = this,
            title = getString(R.string.warning),
            message = getString(R.string.logout_tip),
            confirmText = getString(R.string.dialog_confirm_button),
            cancelText = getString(R.string.dialog_cancel_button),
            listener = object : DialogHelper.OnDialogActionListener {
                override fun onCancel() {
                    // 取消操作，无需处理
                }

                override fun onConfirm() {
                    // 确认删除账户
                    mViewModel.performDeleteAccount()
                }
            }
        )
    }

    /**
     * Glide shows the default avatar while loading and on load failure. The catch covers
     * exceptions thrown while the request is being set up, and it also falls back to the default.
     */
    private fun loadAvatar(avatar: String) {
        try {
            Glide.with(this)
                .load(avatar)
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .circleCrop()
                .into(mBinding.ivMineProfileAvatar)
        } catch (e: Exception) {
            e.printStackTrace()
            // 设置默认头像
            mBinding.ivMineProfileAvatar.setImageResource(R.mipmap.default_avatar)
        }
    }

    /**
     * Styling is applied in the show listener because the sheet container is created only while
     * the dialog is shown.
     */
    private fun setupSheetShowListener(dialog: BottomSheetDialog) {
        dialog.setOnShowListener { dialogInterface ->
            val sheetRes = getBottomSheetId()
            val bottomSheet =
                (dialogInterface as BottomSheetDialog).findViewById<View>(sheetRes)
            // If the container id could not be resolved, getBottomSheetId returns -1, no view is
            // found and the sheet keeps its default look.
            bottomSheet?.let {
                val layoutParams = it.layoutParams
                val params = layoutParams as CoordinatorLayout.LayoutParams
                // These margins are raw pixels, not dp, so their on-screen size changes with
                // screen density.
                params.setMargins(48, 0, 48, 48)
                it.layoutParams = params
                it.background =
                    androidx.core.content.ContextCompat.getDrawable(
                        this,
                        R.drawable.bottom_sheet_background
                    )
            }
        }
    }

    /**
     * Recolors every NumberPicker in the tree. It recurses through ViewGroups and, inside each
     * picker, sets the public text color on API 29+, the wheel Paint read by reflection, and each
     * child EditText.
     */
    private fun tintPickerText(view: View, textColor: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Turning force-dark off keeps the system dark theme from overriding the color set
            // here.
            view.isForceDarkAllowed = false
        }
        when (view) {
            is NumberPicker -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    view.textColor = textColor
                }
                // If the private field cannot be read, the failure is ignored and the other two
                // tinting routes still apply.
                try {
                    val paint = NumberPicker::class.java
                        .getDeclaredField("mSelectorWheelPaint")
                        .apply { isAccessible = true }
                        .get(view) as? Paint
                    paint?.color = textColor
                } catch (_: Exception) {
                }

                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    if (child is EditText) {
                        child.setTextColor(textColor)
                    }
                }
                view.invalidate()
            }

            is ViewGroup -> {
                for (i in 0 until view.childCount) {
                    tintPickerText(view.getChildAt(i), textColor)
                }
            }
        }
    }

    /**
     * Reads the Material bottom sheet container id by reflection and returns -1 when the field
     * cannot be read.
     */
    private fun getBottomSheetId(): Int {
        return try {
            val resId =
                com.google.android.material.R.id::class.java.getDeclaredField("design_bottom_sheet")
                    .getInt(null)
            resId
        } catch (_: Exception) {
            -1
        }
    }

    /**
     * Truncates toward zero. For example, 258 dp at density 2.0 gives 516 px, and at density 2.625
     * gives 677 px.
     */
    private fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        ).toInt()
    }

    private fun configureSheetBehavior(dialog: BottomSheetDialog) {
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        val behavior = dialog.behavior
        // Turning off fit-to-contents is what makes the expanded offset below apply. Expanded then
        // leaves a 258 dp gap above the sheet instead of sizing it to its content.
        behavior.isFitToContents = false
        // Skipping the collapsed state means a downward drag hides the sheet rather than stopping
        // halfway.
        behavior.skipCollapsed = true
        behavior.halfExpandedRatio = 0.5f
        behavior.setExpandedOffset(dpToPx(258f))
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the camera request is handled. An empty grantResults array, which comes from an
        // interrupted request, is treated as a denial.
        if (requestCode == cameraRequestCode) {
            // 检查相机权限
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mViewModel.openCamera()
            } else {
                ToastUtils.showShort(getString(R.string.ftp_permission_denied))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes this screen and consumes the event. Every other key returns false here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回上一级
            finish()
            return true
        }
        return false
    }

    private fun openAlbum() {
        mViewModel.openAlbum()
    }

    /**
     * The gallery flow crops inside PictureSelector to a 1:1 image of 200 by 200 at quality 60 and
     * returns under albumRequestCode to handleAlbumResult.
     */
    private fun launchAlbumPicker() {
        // 使用系统相册直接选择并裁剪
        PictureSelectionConfig.imageEngine = GlideEngine.createGlideEngine()

        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .enableCrop(true)
            .withAspectRatio(1, 1)
            .cropImageWideHigh(200, 200)
            .cutOutQuality(60)
            .forResult(albumRequestCode)
    }

    /**
     * The camera flow shoots and then crops with these UCrop options: primary-colored toolbar,
     * white widgets, 1:1, at most 200 by 200, quality 60. The result returns under
     * cameraRequestCode.
     */
    private fun launchCameraCropper() {
        PictureSelectionConfig.imageEngine = GlideEngine.createGlideEngine()

        // UCrop 配置
        val uCropOptions = UCrop.Options()
        uCropOptions.setToolbarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary))
        uCropOptions.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary))
        uCropOptions.setToolbarWidgetColor(androidx.core.content.ContextCompat.getColor(this, android.R.color.white))

        // 设置压缩参数
        uCropOptions.setCompressionQuality(60)
        uCropOptions.withAspectRatio(1f, 1f)
        uCropOptions.withMaxResultSize(200, 200)

        PictureSelector.create(this)
            .openCamera(PictureMimeType.ofImage())
            .enableCrop(true)
            .withAspectRatio(1, 1)
            .basicUCropConfig(uCropOptions)
            .forResult(cameraRequestCode)
    }

    /**
     * With CAMERA already granted, the camera opens at once. Otherwise an explanatory dialog comes
     * first, and only its confirm button starts the system request, whose answer arrives in
     * onRequestPermissionsResult.
     */
    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // 已有权限，直接打开相机
            mViewModel.openCamera()
        } else {
            // 请求权限
            PermissionManager.getPhotoPermissionConfig()

            DialogHelper.showConfirmCancelDialog(
                context = this,
                title = getString(R.string.tips_txt),
                message = getString(R.string.photo_permission_dialog_message),
                confirmText = getString(R.string.confirm_txt),
                cancelText = getString(R.string.cancel_txt),
                listener = object : DialogHelper.OnDialogActionListener {
                    // Cancelling leaves permission ungranted and opens nothing.
                    override fun onCancel() {
                    }

                    override fun onConfirm() {
                        ActivityCompat.requestPermissions(
                            this@MineProfileActivity,
                            arrayOf(Manifest.permission.CAMERA),
                            cameraRequestCode
                        )
                    }
                }
            )
        }
    }
}
