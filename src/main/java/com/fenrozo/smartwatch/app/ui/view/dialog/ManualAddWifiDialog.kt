/*
 * Shows a dialog where the user types a network name and password and checks both locally before
 * handing them to the caller's confirm callback. Callers register their callbacks through the two
 * setters. The view binding exists only between onCreateView and onDestroyView. Cancel runs its
 * callback and then dismisses, while confirm never dismisses the dialog itself.
 */
package com.fenrozo.smartwatch.app.ui.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.DialogFragment

import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.databinding.DialogManualAddWifiBinding

class ManualAddWifiDialog : DialogFragment() {

    private var _binding: DialogManualAddWifiBinding? = null
    /**
     * Non-null access to _binding that throws if read before onCreateView or after onDestroyView,
     * so use it only while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * Receives the trimmed SSID and the raw password, and only after validateInput passes. These
     * callback fields are not written to saved instance state, so a recreated dialog has no
     * callbacks.
     */
    private var confirmListener: ((ssid: String, password: String) -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null

    companion object {
        const val TAG = "ManualAddWifiDialog"
    }

    fun setOnConfirmClickListener(listener: (ssid: String, password: String) -> Unit) {
        this.confirmListener = listener
    }

    fun setOnCancelClickListener(listener: () -> Unit) {
        this.cancelListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogManualAddWifiBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindTexts()
        setupClickListeners()
        // If the fragment has no dialog, the safe calls inside make this width change do nothing.
        adjustDialogWidth()
    }

    // 绑定文本资源(国际化)
    private fun bindTexts() {
        binding.dialogTitle.text = getString(R.string.manual_add_wifi)
        binding.ssidEditText.hint = getString(R.string.ssid_hint)
        binding.passwordEditText.hint = getString(R.string.password_hint)
        binding.confirmButton.text = getString(R.string.confirm_txt)
        binding.cancelButton.text = getString(R.string.cancel_txt)
    }

    // 设置点击事件
    private fun setupClickListeners() {
        binding.confirmButton.setOnClickListener { handleConfirmClick(it) }
        binding.cancelButton.setOnClickListener { handleCancelClick(it) }
    }

    // 处理确定按钮点击
    private fun handleConfirmClick(view: View) {
        // The SSID is trimmed, so its leading and trailing spaces never reach validation or the
        // listener; the password is kept exactly as typed.
        val ssid = binding.ssidEditText.text.toString().trim()
        val password = binding.passwordEditText.text.toString()

        // On failure validateInput has already shown a toast and moved focus, so nothing more
        // happens here.
        if (validateInput(ssid, password)) {
            confirmListener?.invoke(ssid, password)
        }
    }

    // 处理取消按钮点击
    private fun handleCancelClick(view: View) {
        cancelListener?.invoke()
        // The callback runs before dismiss, while the dialog is still showing.
        dismiss()
    }

    // 输入验证
    private fun validateInput(ssid: String, password: String): Boolean {
        // 验证SSID
        if (ssid.isEmpty() || ssid.length < 1) {
            ToastUtils.showShort(getString(R.string.ssid_empty))
            binding.ssidEditText.requestFocus()
            return false
        }

        // Checks run SSID first, then password, and stop at the first failure, so each click shows
        // at most one toast. For example, a 33-character SSID is rejected here even if the
        // password is also too short.
        if (ssid.length > 32) {
            ToastUtils.showShort(getString(R.string.ssid_too_long))
            binding.ssidEditText.requestFocus()
            return false
        }

        // 验证密码
        if (password.isEmpty() || password.length < 8) {
            ToastUtils.showShort(getString(R.string.password_too_short))
            binding.passwordEditText.requestFocus()
            return false
        }

        // Accepted passwords are 8 to 63 characters long. A 64-character password is rejected
        // here, and a 63-character one reaches return true.
        if (password.length > 63) {
            ToastUtils.showShort(getString(R.string.password_too_long))
            binding.passwordEditText.requestFocus()
            return false
        }

        return true
    }

    // 调整对话框宽度
    private fun adjustDialogWidth() {
        val displayMetrics = resources.displayMetrics
        // Uses 80% of the screen width in pixels, so a 1080 px screen gives an 864 px wide window,
        // while the height wraps its content.
        val width = (displayMetrics.widthPixels * 0.8).toInt()
        dialog?.window?.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
    }
}
