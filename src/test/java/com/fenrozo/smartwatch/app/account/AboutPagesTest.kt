/*
 * Checks the About screen and the agreement pages it leads to. The test builds AboutActivity,
 * compares its version label with the app's version name, then clicks the privacy entry and reads
 * the intent it started. It then builds UserPrivacyAgreementActivity directly through openedUrl,
 * once per flag value. Each time it compares the URL the page's WebView loaded with the string
 * resource for the current language.
 */
package com.fenrozo.smartwatch.app.account

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.AppUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.ui.activities.AboutActivity
import com.fenrozo.smartwatch.app.ui.activities.login.UserPrivacyAgreementActivity
import com.fenrozo.smartwatch.app.utils.LanguageUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** About, the agreement and privacy pages. */
@RunWith(RobolectricTestRunner::class)
class AboutPagesTest {
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Builds and sets up the agreement screen with the given isUserProtocol extra and returns the
     * URL its WebView last loaded, read from Robolectric's shadow.
     */
    private fun openedUrl(isUserProtocol: Boolean): String {
        val page = Robolectric.buildActivity(UserPrivacyAgreementActivity::class.java,
            Intent(app, UserPrivacyAgreementActivity::class.java).putExtra("isUserProtocol", isUserProtocol)).setup().get()
        return shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl
    }

    @Test
    fun aboutShowsTheVersionAndOpensEachAgreementInItsLanguage() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("V " + AppUtils.getAppVersionName(), about.findViewById<TextView>(R.id.tv_version).text.toString())
        about.findViewById<TextView>(R.id.aboutPrivacyAgreement).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(UserPrivacyAgreementActivity::class.java.name, started.component!!.className)
        // The default of true means a missing extra also fails here, so the privacy entry must
        // pass false explicitly.
        assertEquals(false, started.getBooleanExtra("isUserProtocol", true))

        // The expected URL follows the runtime language, so the test chooses the zh or en resource
        // by the same check. openedUrl(true) is the user agreement and openedUrl(false) the
        // privacy page.
        val zh = LanguageUtils.isZh()
        assertEquals(app.getString(if (zh) R.string.user_protocol_cn else R.string.user_protocol_en), openedUrl(true))
        assertEquals(app.getString(if (zh) R.string.privacy_cn else R.string.privacy_en), openedUrl(false))
    }
}
