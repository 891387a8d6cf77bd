/*
 * Shows the privacy page in a WebView, using the Chinese address when LanguageUtils.isZh is true
 * and the English one otherwise. initView takes the WebView from the binding, and initData then
 * loads into it, so initView must run first.
 */
package com.fenrozo.smartwatch.app.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.api.Api;
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity;
import com.fenrozo.smartwatch.app.databinding.ActivityUserProtocolBinding;
import com.fenrozo.smartwatch.app.utils.LanguageUtils;

public class UserProtocolActivity extends BaseActivity<ActivityUserProtocolBinding> {

    WebView webView;

    public UserProtocolActivity() {
        super(R.layout.activity_user_protocol);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (LanguageUtils.isZh()) {
            webView.loadUrl(Api.PRIVACY_CN);
        } else {
            webView.loadUrl(Api.PRIVACY_EN);
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        webView = mBinding.webview;
    }

    @Override
    protected void onDestroy() {
        // Stops any load and destroys the WebView before the activity's own teardown, releasing
        // the view's resources.
        webView.stopLoading();
        webView.destroy();
        super.onDestroy();

    }
}
