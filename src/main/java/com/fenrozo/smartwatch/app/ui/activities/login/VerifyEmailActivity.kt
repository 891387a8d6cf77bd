/*
 * Shown after an email sign-up, this screen tells the user to verify their address and lets them
 * ask for the verification mail again. The email and password come in through the launching intent
 * in initView and are kept in fields. The resend link reuses them to call the email registration
 * endpoint again. The start button opens the login screen. The back key is held until the verified
 * flag is true.
 */
package com.fenrozo.smartwatch.app.ui.activities.login

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.api.HttpHelper
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.app.databinding.ActivityVerifyEmailBinding
import com.fenrozo.smartwatch.app.model.sever.reponse.RegisterOfEmail
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.HttpErrorTips
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class VerifyEmailActivity : BaseActivity<ActivityVerifyEmailBinding>(R.layout.activity_verify_email) {

    /**
     * Read from the "email" intent extra in initView. It is used both to colour the prompt text
     * and to resend the registration request.
     */
    private var email : String?= null
    private var password : String?= null
    /**
     * Checked only in onKeyDown. While it is false, the back key shows a hint instead of closing
     * the screen.
     */
    private var verified: Boolean = false

    private fun navigateToLogin() {
        ActivityUtils.startActivity(this, LoginActivity::class.java)
    }


    /**
     * Sends the same email and password to the registration endpoint again. A progress dialog
     * stays up from subscribe until the stream ends.
     */
    private fun resendVerificationEmail() {
        HttpHelper.getInstance()
            .registerOfEmail(
                email,
                password,
                object : Observer<BaseResponse<RegisterOfEmail>> {
                    override fun onSubscribe(d: Disposable) {
                        DialogHelper.showDialog(mContext, R.string.resending_email)
                    }

                    // A response that arrives but is not a success is shown through HttpErrorTips
                    // rather than as a network failure.
                    override fun onNext(response: BaseResponse<RegisterOfEmail>) {
                        if (response.isSuccess()) {
                            ToastUtils.showShort(R.string.email_already_send)
                        } else {
                            HttpErrorTips.showHttpError(response.error)
                        }
                    }

                    // An Rx stream ends with either onError or onComplete, so each of them hides
                    // the dialog opened in onSubscribe.
                    override fun onError(e: Throwable) {
                        ToastUtils.showShort(R.string.network_error)
                        DialogHelper.hideDialog()
                    }

                    override fun onComplete() {
                        DialogHelper.hideDialog()
                    }
                })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

    }

    override fun initListener() {
        super.initListener()

        mBinding.btnStart.setOnClickListener { navigateToLogin() }

        mBinding.resendEmail.setOnClickListener { resendVerificationEmail() }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        intent?.let {
            email = it.getStringExtra("email")
            password = it.getStringExtra("password")
        }

        // The prompt starts with the email so that the first span can colour just that prefix.
        val verifyEmailString = "$email，${getString(R.string.verify_email_tip)}"

        val span = SpannableString(verifyEmailString)
        span.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.verify_email_color, null)),
            0,
            email?.length ?: 0,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        mBinding.verifyEmail.setText(span)

        // The resend label is underlined across its whole length so it reads as a link.
        val resend = SpannableString(getString(R.string.resend_email))
        resend.setSpan(UnderlineSpan(), 0, resend.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mBinding.resendEmail.setText(resend)


    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The back key is always consumed. It closes the screen only once verified is true, and any
     * other key is left to the system by returning false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(verified){
                finish()
            }else{
                ToastUtils.showShort(getString(R.string.verify_email_tip2))
            }
            return true
        }
        return false
    }

    override fun onMessageEvents(event: BaseEvent?) {
        super.onMessageEvents(event)
    }
}
