package com.fenrozo.smartwatch.app.ai

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.manager.GlassGuideVideoManager
import com.fenrozo.smartwatch.app.ui.activities.home.MainActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.AiGuideWebActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.VideoPlayerActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.appserver.AppServer

/** The guides that the server's glass URL config names once the glasses report their product: the AI guide page and the beginner guide video. */
@RunWith(RobolectricTestRunner::class)
class AiGuideTest {
    private val guides get() = GlassGuideVideoManager.instance

    private fun homeWithGuides(): MainActivity {
        AiJobs.loggedIn()
        AiJobs.glassesConnected()
        AiJobs.until("guide URLs from the server") { guides.aiGuideUrl.value != null && guides.guideUrl.value != null }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun startedWeb(from: android.app.Activity): AiGuideWebActivity {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(AiGuideWebActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AiGuideWebActivity::class.java, intent).setup().get()
    }

    private fun loadedUrl(web: AiGuideWebActivity) = shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl

    @Test
    fun mineTabOpensTheAiGuidePage() {
        val main = homeWithGuides()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_mine
        var entry: View? = null
        AiJobs.until("Mine tab") { main.findViewById<View>(R.id.layoutAiGuide)?.takeIf { it.isShown }.also { entry = it } != null }
        entry!!.performClick()
        val web = startedWeb(main)
        val url = loadedUrl(web)
        assertTrue(url, url.startsWith(guides.aiGuideUrl.value + "#/?lang=") && url.contains("items=control-device,any-question"))
        assertEquals(web.getString(R.string.ai_guide), web.findViewById<TextView>(R.id.toolbar_title).text)
    }

    @Test
    fun beginnerGuideBannerPlaysTheGuideVideo() {
        val main = homeWithGuides()
        val title = main.getString(R.string.home_func_beginner_guide)
        var banner: View? = null
        AiJobs.until("beginner guide banner") {
            val list = main.findViewById<RecyclerView>(R.id.rv_home_features) ?: return@until false
            list.measure(0, 0)
            list.layout(0, 0, 1080, 20000)
            banner = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { (it.findViewById<TextView>(R.id.tv_banner_title))?.text == title }
            banner != null
        }
        banner!!.performClick()
        val web = startedWeb(main)
        assertTrue(loadedUrl(web), loadedUrl(web).startsWith(guides.guideUrl.value + "?lang="))

        // The page's play button hands the video to the app's bridge, which opens the player on it.
        val video = AppServer.get().baseUrl() + "files/guide/intro.mp4"
        val bridge = shadowOf(web.findViewById<WebView>(R.id.webview)).getJavascriptInterface("NativeBridge") as AiGuideWebActivity.NativeJsBridge
        bridge.playVideo("{\"videoUrl\":\"$video\",\"title\":\"Beginner guide\"}")
        val intent = shadowOf(web).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, intent.component!!.className)
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        assertEquals(video, shadowOf(player.findViewById<VideoView>(R.id.videoView)).videoURIString)
        assertEquals(View.GONE, player.findViewById<View>(R.id.layoutError).visibility)
    }
}
