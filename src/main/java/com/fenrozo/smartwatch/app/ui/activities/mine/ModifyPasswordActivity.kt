/*
 * Validates a password change typed into three fields and, only when every check passes, hands the
 * old and new values to the view model's modifyPassword. The OK button runs attemptModifyPassword,
 * and each field's touch listener is delegated to EditUtils.showPassword. initView picks the
 * requirement text with CommonUtils.isForeign(), the same condition that picks the rule
 * attemptModifyPassword enforces.
 */
package com.fenrozo.smartwatch.app.ui.activities.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityModifyPasswordBinding
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.ui.viewmodels.ModifyPasswordViewModel
import com.fenrozo.smartwatch.app.utils.CommonUtils
import com.fenrozo.smartwatch.app.utils.EditUtils

class ModifyPasswordActivity :
    BaseMvvmActivity<ActivityModifyPasswordBinding, ModifyPasswordViewModel>(R.layout.activity_modify_password) {

    //判断字符串中是否有大写、小写、数字，且长度不小于6，返回是否包含大小写字母和数字
    private fun isStrongPassword(password: String): Boolean {
        if (password.length < 6) return false
        val hasUppercase = password.any { char: Char -> char.isUpperCase() }
        val hasLowercase = password.any { char: Char -> char.isLowerCase() }
        val hasDigit = password.any { char: Char -> char.isDigit() }
        return hasUppercase && hasLowercase && hasDigit
    }

    private fun attemptModifyPassword() {
        // Inputs are trimmed before any check, so a field holding only spaces counts as empty.
        // Checks then run in a fixed order, and each failure shows one toast and returns, so only
        // the first broken rule is reported.
        val oldPassword = mBinding.edtOldPsd.text.toString().trim()
        val newPassword = mBinding.edtNewPsd.text.toString().trim()
        val confirmNewPassword = mBinding.edtNewPsdAgain.text.toString().trim()
        //判空
        if (oldPassword.isEmpty()) {
            ToastUtils.showShort(getString(R.string.input_old_psd_null))
            return
        }
        if (newPassword.isEmpty()) {
            ToastUtils.showShort(getString(R.string.input_new_psd_null))
            return
        }
        if (confirmNewPassword.isEmpty()) {
            ToastUtils.showShort(getString(R.string.input_confirm_psd_null))
            return
        }
        // The stored value is compared only when it is non-empty; with nothing stored, any
        // non-empty old password passes this check.
        val oldPsd = SPManager.getString("user_password")
        if (oldPsd.isNotEmpty() && oldPsd != oldPassword) {
            ToastUtils.showShort(getString(R.string.old_psd_not_match))
            return
        }
        if (newPassword != confirmNewPassword) {
            ToastUtils.showShort(getString(R.string.confirm_psd_not_match))
            return
        }
        // Both values are already trimmed, so a new password that differs from the old one only by
        // surrounding spaces is rejected here.
        if (newPassword == oldPassword) {
            ToastUtils.showShort(getString(R.string.new_psd_same_as_old))
            return
        }
        // The same condition chooses the tip text in initView: in one branch a length of at least
        // 6 is enough, in the other isStrongPassword must pass.
        if (CommonUtils.isForeign()) {
            if (newPassword.length < 6) {
                ToastUtils.showShort(getString(R.string.password_requirement))
                return
            }
        } else {
            if (!isStrongPassword(newPassword)) {
                ToastUtils.showShort(getString(R.string.input_password_tips))
                return
            }
        }
        mViewModel.modifyPassword(oldPassword, newPassword)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initListener() {
        super.initListener()
        // A new EditUtils is created on every touch event, and showPassword's Boolean result
        // decides whether the touch is consumed.
        mBinding.edtOldPsd.setOnTouchListener { _, event ->
            val editUtils = EditUtils()
            editUtils.showPassword(event, mBinding.edtOldPsd, this)
        }
        mBinding.edtNewPsd.setOnTouchListener { _, event ->
            val editUtils = EditUtils()
            editUtils.showPassword(event, mBinding.edtNewPsd, this)
        }
        mBinding.edtNewPsdAgain.setOnTouchListener { _, event ->
            val editUtils = EditUtils()
            editUtils.showPassword(event, mBinding.edtNewPsdAgain, this)
        }
        mBinding.btnOk.setOnClickListener { attemptModifyPassword() }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.profile_modify_password))
        if (CommonUtils.isForeign()) {
            mBinding.modifyPasswordTips.text = getString(R.string.password_requirement)
        } else {
            mBinding.modifyPasswordTips.text = getString(R.string.input_password_tips)
        }
    }

    /**
     * Back finishes the activity and reports the event as handled; every other key returns false
     * without calling super.onKeyDown.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                finish()
                return true
            }
        }
        return false
    }
}
