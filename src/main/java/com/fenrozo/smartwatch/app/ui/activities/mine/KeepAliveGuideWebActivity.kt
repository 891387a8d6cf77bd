/*
 * Shows a keep-alive setup guide in an in-app WebView. The URL comes from the EXTRA_URL intent
 * extra, which the settings screen fills in. initView turns on JavaScript and DOM storage, and
 * initData loads the page. The WebView is stopped and destroyed before the activity is torn down.
 */
package com.fenrozo.smartwatch.app.ui.activities.mine

import android.os.Bundle
import android.webkit.WebSettings
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.databinding.ActivityKeepAliveGuideWebBinding

class KeepAliveGuideWebActivity : BaseActivity<ActivityKeepAliveGuideWebBinding>(R.layout.activity_keep_alive_guide_web) {

    companion object {
        /**
         * Key under which callers pass the guide URL. A missing or empty value closes the screen.
         */
        const val EXTRA_URL = "extra_url"
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL)
        if (url.isNullOrEmpty()) {
            ToastUtils.showShort(R.string.keep_alive_unknown_device_guide)
            finish()
            // Returning here keeps loadUrl from running on an activity that is already finishing.
            return
        }
        mBinding.webview.loadUrl(url)
    }

    override fun initListener() {
        super.initListener()
        mBinding.toolbar.toolbarBack.setOnClickListener { finish() }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.keep_alive_guide_title))
        mBinding.toolbar.toolbarTitle.text = getString(R.string.keep_alive_guide_title)
        mBinding.webview.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
        }
    }

    /**
     * The WebView is stopped and destroyed before super.onDestroy so no page keeps loading after
     * the screen goes away.
     */
    override fun onDestroy() {
        mBinding.webview.stopLoading()
        mBinding.webview.destroy()
        super.onDestroy()
    }
}
