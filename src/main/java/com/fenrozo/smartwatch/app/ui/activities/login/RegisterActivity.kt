/*
 * Registers an account by email through RegisterViewModel. The register button copies the email
 * and password fields into properties and passes them, with the agreement checkbox state, to the
 * view model. The view model's registerState LiveData then drives the progress dialog and
 * navigation. On SUCCESS the app returns to login when CommonUtils.isForeign() is true; otherwise
 * it hands the copied credentials to VerifyEmailActivity. In both cases it then clears the inputs.
 * Messages from the errorMessage LiveData are shown as toasts.
 */
package com.fenrozo.smartwatch.app.ui.activities.login

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityRegisterBinding
import com.fenrozo.smartwatch.app.ui.viewmodels.RegisterViewModel
import com.fenrozo.smartwatch.app.utils.CommonUtils
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.EditUtils
import com.fenrozo.smartwatch.app.utils.TextUtils

class RegisterActivity :
    BaseMvvmActivity<ActivityRegisterBinding, RegisterViewModel>(R.layout.activity_register) {
    /**
     * These hold the values captured when the button was clicked. The SUCCESS branch runs later
     * and still needs them, even after the input fields have been cleared.
     */
    private var email: String = ""
    private var password: String = ""

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The observers are bound to this activity's lifecycle, so state changes reach the UI only
        // while it is active.
        observeViewModel()
    }

    private fun observeViewModel() {
        // Every state except LOADING hides the progress dialog. Any state not listed falls into
        // the else branch, which hides it too.
        mViewModel.registerState.observe(this) { state ->
            when (state) {
                RegisterViewModel.RegisterState.LOADING -> {
                    DialogHelper.showDialog(mContext, R.string.registering)
                }

                RegisterViewModel.RegisterState.SUCCESS -> {
                    DialogHelper.hideDialog()
                    ToastUtils.showShort(R.string.register_success)
                    if (CommonUtils.isForeign()) {
                        //海外版注册成功后跳回登录页面
                        ActivityUtils.startActivity(LoginActivity::class.java)
                    } else {
                        //跳到验证邮箱界面
                        val intent = Intent(this@RegisterActivity, VerifyEmailActivity::class.java)
                        // The credentials travel as string extras under the literal keys "email"
                        // and "password".
                        intent.putExtra("email",email)
                        intent.putExtra("password",password)
                        ActivityUtils.startActivity(intent)
                    }
                    // The fields are cleared only after the intent has been built from the stored
                    // properties, so navigation is not affected.
                    mBinding.etEmailRegister.setText(null)
                    mBinding.etPasswordRegister.setText(null)
                }

                RegisterViewModel.RegisterState.FAILED -> {
                    DialogHelper.hideDialog()
                }

                // This state shows a toast asking the user to read the protocol, then closes the
                // dialog.
                RegisterViewModel.RegisterState.PRIVATE_PROTOCOL_ERROR -> {
                    ToastUtils.showShort(getString(R.string.pls_read_private_protocol_then_login))
                    DialogHelper.hideDialog()
                }

                RegisterViewModel.RegisterState.NETWORK_ERROR ->{
                    DialogHelper.hideDialog()
                }

                else -> DialogHelper.hideDialog()
            }
        }

        mViewModel.errorMessage.observe(this) { message ->
            showErrorMessage(message)
        }
    }

    private fun showErrorMessage(message: String) {
        ToastUtils.showShort(message)
    }

    override fun initListener() {
        super.initListener()

        //注册按钮
        mBinding.btnRegister.setOnClickListener { view ->
            email = mBinding.etEmailRegister.text.toString()
            password = mBinding.etPasswordRegister.text.toString()
            // The checkbox is read at click time. Deciding what to do when it is unchecked is left
            // to the view model.
            mViewModel.registerWithEmail(email, password,isAgreementChecked())
        }

        // Both agreement links reuse this one Intent. Each click overwrites the isUserProtocol
        // extra before launching, so the started screen gets the flag of the link just tapped.
        val intent = Intent(this, UserPrivacyAgreementActivity::class.java)
        //用户协议
        mBinding.registerUserAgreement.setOnClickListener { view ->
            TextUtils.toggleMarquee(mBinding.registerUserAgreement)
            intent.putExtra("isUserProtocol", true)
            ActivityUtils.startActivity(intent)
        }
        //隐私协议
        mBinding.registerPrivacyAgreement.setOnClickListener { view ->
            TextUtils.toggleMarquee(mBinding.registerPrivacyAgreement)
            intent.putExtra("isUserProtocol", false)
            ActivityUtils.startActivity(intent)
        }
        //展开或隐藏密码
        mBinding.etPasswordRegister.setOnTouchListener { view, event ->
            EditUtils().showPassword(event, mBinding.etPasswordRegister, this)
        }
    }

    private fun isAgreementChecked() = mBinding.registerCkAgreeAgreement.isChecked

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.register))

        // The password hint text depends on CommonUtils.isForeign(), so it matches the rules of
        // the current edition.
        if (CommonUtils.isForeign()) {
            //海外版密码提示
            mBinding.registerPasswordTips.text = getString(R.string.password_requirement)
        } else {
            mBinding.registerPasswordTips.text = getString(R.string.input_password_tips)
        }

        // The user agreement, privacy agreement and title texts all get the same
        // ellipsis-and-marquee treatment through TextUtils.
        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.registerUserAgreement,
            getString(R.string.user_agreement_text)
        )
        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.registerPrivacyAgreement,
            getString(R.string.privacy_agreement)
        )

        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.registerTitle,
            getString(R.string.email_register)
        )

    }

    /**
     * The back key finishes the activity and consumes the event. Other keys return false.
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
