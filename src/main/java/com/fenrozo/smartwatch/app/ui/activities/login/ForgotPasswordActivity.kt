/*
 * Lets a user request a new password by email. A text watcher enables the send button only while
 * the input passes a length and domain-suffix check. A click re-checks the address with a general
 * email regex before calling the reset endpoint through HttpHelper. The RxJava observer shows a
 * progress dialog on subscribe and hides it on error or completion. On success it disables the
 * button, starts a 60-second countdown and opens the login screen.
 */
package com.fenrozo.smartwatch.app.ui.activities.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.api.HttpHelper
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.app.databinding.ActivityForgotPasswordBinding
import com.fenrozo.smartwatch.app.utils.CountDownTimerUtils
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.HttpErrorTips
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ForgotPasswordActivity :
    BaseActivity<ActivityForgotPasswordBinding>(R.layout.activity_forgot_password) {
    /**
     * Declared lateinit and assigned in initData. It must be set before a successful reset
     * response reaches onNext, which calls start on it.
     */
    private lateinit var mCountDownTimerUtils: CountDownTimerUtils
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        mCountDownTimerUtils = CountDownTimerUtils.getCountDownTimer()
        // A total of 60000 ms counted in 1000 ms steps gives sixty one-second ticks.
        mCountDownTimerUtils.setMillisInFuture(60000)
        mCountDownTimerUtils.setCountDownInterval(1000)
        // 初始化时禁用按钮
        mBinding.btnSendPassword.isEnabled = false
    }



    //输入邮箱框监听
    override fun initListener() {
        super.initListener()
        mBinding.etEmailForgot.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()

                // 长度至少为 10 且以 @qq.com 结尾，才是合规邮箱
                if (text.length >= 10 && text.endsWith("@qq.com")) {
                    mBinding.btnSendPassword.isEnabled = true
                    mBinding.btnSendPassword.setBackgroundResource(R.drawable.button_blue_background)
                    mBinding.btnSendPassword.setTextColor(getColor(com.fenrozo.smartwatch.app.R.color.white))
                } else {
                    // 输入的不是合规邮箱，禁用按钮，背景为灰色的
                    mBinding.btnSendPassword.isEnabled = false
                    mBinding.btnSendPassword.setBackgroundResource(R.drawable.button_gray_background)
                    mBinding.btnSendPassword.setTextColor(getColor(com.fenrozo.smartwatch.app.R.color.black))
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })


        //发送新密码到邮箱按钮监听
        mBinding.btnSendPassword.setOnClickListener { view ->
            val email = mBinding.etEmailForgot.text.toString()
            // This second check is needed because the watcher only tests length and suffix. A
            // string that merely ends in the required suffix, such as one with several @ signs,
            // enables the button but fails here and shows the toast instead.
            if (RegexUtils.isEmail(email)) {
                HttpHelper.getInstance()
                    .resetPasswordOfEmail(email, object : Observer<BaseResponse<String>> {
                        override fun onSubscribe(d: Disposable) {
                            // The dialog appears as soon as the request is subscribed. It is
                            // hidden either in onError or in onComplete.
                            DialogHelper.showDialog(mContext, getString(R.string.resetting_pwd))
                        }

                        override fun onNext(response: BaseResponse<String>) {
                            if (response.isSuccess()) {
                                // Disabling the button and dimming it blocks repeat requests once
                                // the mail has been sent.
                                mBinding.btnSendPassword.isEnabled = false
                                mBinding.btnSendPassword.alpha = 0.8f
                                mBinding.mTvAlreadySendPsd.setTextColor(resources.getColor(R.color.gray))
                                mCountDownTimerUtils.start()
                                ToastUtils.showShort(getString(R.string.please_check_your_in_email_for_the_new_password))
                                ActivityUtils.startActivity(LoginActivity::class.java)
                            } else {
                                // A response that arrives but reports failure shows the server
                                // error here. The dialog is left for onComplete to close.
                                HttpErrorTips.showHttpError(response.error)
                            }
                        }

                        // RxJava never calls onComplete after onError, so the dialog has to be
                        // hidden here as well.
                        override fun onError(e: Throwable) {
                            DialogHelper.hideDialog()
                            ToastUtils.showShort(R.string.reset_pwd_failed)
                        }

                        override fun onComplete() {
                            DialogHelper.hideDialog()
                        }
                    })
            } else {
                ToastUtils.showShort(R.string.please_input_correct_email_addr)
            }
        }


    }



    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.forget_password))
    }

    /**
     * The back key finishes the activity and consumes the event. Every other key returns false.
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
