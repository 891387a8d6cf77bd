/*
 * Shows the about screen with the version name and, unless this is the foreign version, the ICP
 * filing text. Two links open the same agreement activity with a flag that picks the user or
 * privacy page, and a share button renders the layout to an image and shares it. Tapping the
 * version text quickly several times opens the debug centre. initListener uses the view fields
 * that initData assigns, so initData must run first.
 */
package com.fenrozo.smartwatch.app.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity;
import com.fenrozo.smartwatch.app.databinding.ActivityAboutBinding;
import com.fenrozo.smartwatch.app.ui.activities.debug.DebugMainActivity;
import com.fenrozo.smartwatch.app.ui.activities.login.UserPrivacyAgreementActivity;
import com.fenrozo.smartwatch.app.utils.ShareUtils;

public class AboutActivity extends BaseActivity<ActivityAboutBinding> {

    LinearLayout llAbout;
    TextView versionText;
    TextView userAgreementText;
    TextView privacyAgreementText;

    /**
     * Together with lastClickTime, this tracks the current streak of quick taps on the version
     * text.
     */
    private int clickCount = 0;
    private long lastClickTime = 0;

    public AboutActivity() {
        super(R.layout.activity_about);
    }

    /**
     * 分享“关于”界面截图
     */
    private void shareAboutImage(View v) {
        // Captures llAbout, the whole about layout, not the share button that was tapped.
        Bitmap bitmap = ImageUtils.view2Bitmap(llAbout);
        ShareUtils.shareImage(bitmap);
    }

    private void onVersionClick(View v) {
        long now = System.currentTimeMillis();
        // A gap of more than 2000 ms between taps starts a new streak. Each tap within 2 s adds to
        // it.
        if (now - lastClickTime > 2000) {
            clickCount = 0;
        }
        lastClickTime = now;
        clickCount++;
        // Taps 1 to 3 do nothing visible. Taps 4, 5 and 6 show a toast with 3, 2 and 1 taps left.
        // The 7th tap clears the count and opens DebugMainActivity.
        if (clickCount < 4) {
            return;
        }
        if (clickCount < 7) {
            ToastUtils.showShort("再点击 " + (7 - clickCount) + " 次进入调试中心");
            return;
        }
        clickCount = 0;
        ActivityUtils.startActivity(DebugMainActivity.class);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.about);

        llAbout = mBinding.llAbout;
        versionText = mBinding.tvVersion;
        userAgreementText = mBinding.aboutUserAgreement;
        privacyAgreementText = mBinding.aboutPrivacyAgreement;

        versionText.setText("V " + AppUtils.getAppVersionName());

        TextView icp = findViewById(R.id.tv_icp);
        // The text is only filled when the layout has this view and isForeignVersion returns
        // false. Otherwise the view keeps whatever the layout sets.
        if (icp != null && !isForeignVersion()) {
            icp.setText(getString(R.string.icp_s, getString(R.string.icp)));
        }
    }

    @Override
    public void initListener() {
        userAgreementText.setOnClickListener(this::openUserAgreement);
        privacyAgreementText.setOnClickListener(this::openPrivacyAgreement);
        mBinding.btnShare.setOnClickListener(this::shareAboutImage);
        versionText.setOnClickListener(this::onVersionClick);
    }


    private void openUserAgreement(View v) {
        Intent intent = new Intent(mContext, UserPrivacyAgreementActivity.class);
        // Both agreement links open UserPrivacyAgreementActivity. This extra is true here and
        // false in openPrivacyAgreement.
        intent.putExtra("isUserProtocol", true);
        ActivityUtils.startActivity(intent);
    }

    private void openPrivacyAgreement(View v) {
        Intent intent = new Intent(mContext, UserPrivacyAgreementActivity.class);
        intent.putExtra("isUserProtocol", false);
        ActivityUtils.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
