/*
 * Hosts a web page in a WebView and lets the page's routes drive the native toolbar, back handling
 * and video playback. Callers launch it through the companion starters, which put a path or full
 * URL and some flags into the intent. onCreate reads the opaque-toolbar flag, initView reads the
 * other extras and sets up the WebView, and initData works out the final URL and loads it. Page
 * navigation callbacks and a script injected after each load report the current URL to
 * updateToolbarAppearance. That method switches between an opaque titled toolbar with the WebView
 * pushed down below it, and a transparent toolbar drawn over the page. Pages call back into native
 * code through the object registered as NativeBridge.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.gyf.immersionbar.ImmersionBar
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.databinding.ActivityAiGuideWebBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.utils.AiGuideUrlUtils

class AiGuideWebActivity :
    BaseActivity<ActivityAiGuideWebBinding>(R.layout.activity_ai_guide_web) {

    companion object {
        /**
         * Passes a path that initData later turns into a full URL. A Context that is not an
         * Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
         */
        fun start(context: Context, path: String, title: String? = null) {
            val intent = Intent(context, AiGuideWebActivity::class.java).apply {
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                putExtra("extra_path", path)
                putExtra("extra_title", title)
            }
            context.startActivity(intent)
        }

        /**
         * Stores the full URL under the same path extra, and initData recognises it by its http or
         * https prefix. The opaque flag keeps a titled toolbar and plain history-based back
         * handling for the whole visit.
         */
        fun startFullUrl(context: Context, fullUrl: String, title: String? = null) {
            val intent = Intent(context, AiGuideWebActivity::class.java).apply {
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                putExtra("extra_path", fullUrl)
                putExtra("extra_title", title)
                putExtra("extra_opaque_toolbar", true)
            }
            context.startActivity(intent)
        }

        /**
         * Opens the root path in preview mode. That mode builds the URL with buildPreviewUrl,
         * turns off the cache, and makes back fall back to the preview root.
         */
        fun startPreviewHome(context: Context) {
            val intent = Intent(context, AiGuideWebActivity::class.java).apply {
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                putExtra("extra_path", "/")
                putExtra("extra_title", "H5 GitHub 预览")
                putExtra("extra_force_preview", true)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Holds either a route path or a full URL, depending on which starter was used; it stays "/"
     * when the extra is missing.
     */
    private var path: String = "/"
    private var pageTitle: String? = null
    private var forcePreview = false
    /**
     * Read in onCreate rather than initView, so it is already set before super.onCreate runs.
     * initView, initImmersionBar, updateToolbarAppearance and handleBack all branch on it.
     */
    private var opaqueToolbar = false
    /**
     * Set by a main-frame load error and cleared when the next page starts, so onPageFinished does
     * not hide the error view for a page that failed.
     */
    private var loadFailed = false
    private val gson = Gson()

    @Suppress("DEPRECATION")
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun setupWebView() {
        with(mBinding.webview) {
            // A transparent background lets whatever is behind the WebView show through before
            // content paints and under a transparent toolbar.
            setBackgroundColor(0)
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                // HTTP subresources on HTTPS pages are blocked, and preview pages always go to the
                // network instead of the cache.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                cacheMode = if (forcePreview) {
                    WebSettings.LOAD_NO_CACHE
                } else {
                    WebSettings.LOAD_DEFAULT
                }
            }
            // Methods on this object marked JavascriptInterface become callable from page scripts
            // as window.NativeBridge.
            addJavascriptInterface(NativeJsBridge(), "NativeBridge")

            // One runnable, shared by both clients, shows the progress bar only if a load is still
            // under 100 percent 100 ms after an update, so fast loads never flash it. For example,
            // progress 40 at 0 ms keeps the bar hidden until 100 ms; if onPageFinished arrives
            // first, the bar never shows. Each update reposts the runnable, and removeCallbacks at
            // 100 percent or at page finish drops every pending copy.
            var progressRunnable: Runnable? = null
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    if (newProgress == 100) {
                        progressRunnable?.let { mHandler.removeCallbacks(it) }
                        mBinding.progressBar.visibility = View.GONE
                    } else {
                        mBinding.progressBar.progress = newProgress
                        if (progressRunnable == null) {
                            progressRunnable = Runnable {
                                if (!isDestroyed && !isFinishing && mBinding.progressBar.progress < 100) {
                                    mBinding.progressBar.visibility = View.VISIBLE
                                }
                            }
                        }
                        mHandler.postDelayed(progressRunnable!!, 100)
                    }
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                }
            }
            webViewClient = object : WebViewClient() {

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Returning false lets the WebView load every navigation itself, so links stay
                    // inside this screen.
                    return false
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // A new load starts with no error; onReceivedError may set the flag again
                    // before onPageFinished.
                    loadFailed = false
                    updateToolbarAppearance(url)
                }

                // Fires for history changes, including in-page route changes that do not trigger
                // onPageStarted, so the toolbar stays in step with the page.
                override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                    super.doUpdateVisitedHistory(view, url, isReload)
                    updateToolbarAppearance(url)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progressRunnable?.let { mHandler.removeCallbacks(it) }
                    mBinding.progressBar.visibility = View.GONE
                    if (!loadFailed) {
                        hideErrorState()
                    }
                    updateToolbarAppearance(url)
                    // The script is injected again after every page finish because each new
                    // document starts a fresh script context.
                    injectRouteHook(view)
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // Only main-frame failures swap in the retry layout; a broken image or script
                    // leaves the page visible.
                    if (request?.isForMainFrame == true) {
                        showErrorState()
                    }
                }

                // The script attaches hashchange and popstate listeners once per document, guarded
                // by a window flag, and reports each route to onRouteChanged. If the page has no
                // WebViewJavascriptBridge, it defines a minimal one whose callHandler forwards
                // only 'playVideo', plus a global playVideo. Object arguments are JSON-stringified
                // and strings pass through unchanged.
                private fun injectRouteHook(webView: WebView?) {
                    webView?.evaluateJavascript(
                        """(function() {
    if (!window._nativeBridgeRouteHooked) {
        window._nativeBridgeRouteHooked = true;
        var notifyRoute = function() {
            if (window.NativeBridge && window.NativeBridge.onRouteChanged) {
                window.NativeBridge.onRouteChanged(window.location.href);
            }
        };
        window.addEventListener('hashchange', notifyRoute);
        window.addEventListener('popstate', notifyRoute);
    }

    if (window.WebViewJavascriptBridge) return;
    
    var bridge = {
        callHandler: function(name, data) {
            if (name === 'playVideo') {
                NativeBridge.playVideo(typeof data === 'string' ? data : JSON.stringify(data));
            }
        }
    };
    
    window.WebViewJavascriptBridge = bridge;
    
    window.playVideo = function(params) {
        NativeBridge.playVideo(typeof params === 'string' ? params : JSON.stringify(params));
    };
})();""",
                        null
                    )
                }
            }
        }
    }

    private fun registerBackCallback() {
        // An enabled callback owned by this activity replaces the default back behaviour, so
        // system back and the toolbar arrow both go through handleBack.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBack()
            }
        })
    }

    private fun showErrorState() {
        loadFailed = true
        // INVISIBLE rather than GONE keeps the WebView laid out with its current size and margins
        // while the retry layout shows.
        mBinding.webview.visibility = View.INVISIBLE
        mBinding.layoutErrorRetry.visibility = View.VISIBLE
    }

    private fun hideErrorState() {
        mBinding.layoutErrorRetry.visibility = View.GONE
        mBinding.webview.visibility = View.VISIBLE
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        path = intent.getStringExtra("extra_path") ?: "/"
        pageTitle = intent.getStringExtra("extra_title")
        forcePreview = intent.getBooleanExtra("extra_force_preview", false)

        // Opaque mode sets the title and divider background once here, and its fallback title is
        // app_name rather than ai_guide.
        if (opaqueToolbar) {
            val defaultTitle = pageTitle ?: getString(R.string.app_name)
            setTitle(defaultTitle)
            mBinding.toolbar.toolbarTitle.visibility = View.VISIBLE
            mBinding.toolbar.toolbarTitle.text = defaultTitle
            mBinding.toolbar.toolbar.setBackgroundResource(R.drawable.bg_toolbar_with_divider)
        } else {
            val defaultTitle = pageTitle ?: getString(R.string.ai_guide)
            setTitle(defaultTitle)
        }

        mBinding.toolbar.toolbarBack.setOnClickListener { handleBack() }

        // The toolbar height is 0 until its first layout, so margins are recomputed on each
        // toolbar layout pass. The URL falls back to path until the WebView has one.
        mBinding.toolbar.toolbar.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (opaqueToolbar) {
                applyToolbarHeightMargin()
            } else {
                val currentUrl = mBinding.webview.url ?: path
                applyTopMargin(AiGuideUrlUtils.isAiGuideHome(currentUrl))
            }
        }

        setupWebView()
        registerBackCallback()
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val fullUrl = when {
            forcePreview -> AiGuideUrlUtils.buildPreviewUrl(path)
            path.startsWith("http://") || path.startsWith("https://") ->
                AiGuideUrlUtils.appendParamsToFullUrl(path)
            else -> AiGuideUrlUtils.buildUrl(path)
        }
        AppLog.d(TAG, "加载 H5 指引页面: fullUrl=$fullUrl")
        mBinding.webview.loadUrl(fullUrl)
    }

    override fun initImmersionBar() {
        if (opaqueToolbar) {
            ImmersionBar.with(this)
                .titleBar(mBinding.toolbar.toolbar)
                .statusBarColorInt(SkinManager.resolveColor(this, R.attr.skinTitleBarBg))
                .statusBarDarkFont(SkinManager.isLight())
                .navigationBarDarkIcon(SkinManager.isLight())
                .init()
            // Posted so the toolbar has been measured first; an unmeasured height of 0 makes
            // applyToolbarHeightMargin return without changing anything.
            mBinding.toolbar.toolbar.post { applyToolbarHeightMargin() }
            return
        }
        // Non-opaque mode styles the bars from the starting path before any page reports its URL.
        updateToolbarAppearance(path)
    }

    /**
     * Places the WebView 16 dp below the toolbar's height. For example, a height of 168 px on a
     * screen with density 3.0 gives 168 + 48 = 216 px. Layout params are reassigned only when the
     * value changes, so repeated listener calls do not keep requesting layouts.
     */
    private fun applyToolbarHeightMargin() {
        val toolbar = mBinding.toolbar.toolbar
        val toolbarHeight = toolbar.height
        if (toolbarHeight <= 0) return
        val offset = ConvertUtils.dp2px(16f)
        val topMargin = toolbarHeight + offset
        val lp = mBinding.webview.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        if (lp.topMargin != topMargin) {
            lp.topMargin = topMargin
            mBinding.webview.layoutParams = lp
        }
    }

    /**
     * On the home page the WebView starts below the toolbar, using 76 dp while the toolbar is
     * still unmeasured. Elsewhere the margin is 0, so the page draws under the transparent
     * toolbar.
     */
    private fun applyTopMargin(needMargin: Boolean) {
        val lp = mBinding.webview.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val targetMargin = if (needMargin) {
            val toolbarHeight = mBinding.toolbar.toolbar.height
            if (toolbarHeight > 0) toolbarHeight else ConvertUtils.dp2px(76f)
        } else {
            0
        }
        if (lp.topMargin != targetMargin) {
            lp.topMargin = targetMargin
            mBinding.webview.layoutParams = lp
        }
    }

    /**
     * Called from page start, history updates, page finish, route reports and initImmersionBar. It
     * does nothing in opaque mode, where initView and initImmersionBar already set the look. On
     * the home page the title falls back to the ai_guide string when no title was passed.
     */
    fun updateToolbarAppearance(currentUrl: String?) {
        if (opaqueToolbar) return
        if (AiGuideUrlUtils.isAiGuideHome(currentUrl)) {
            val title = pageTitle ?: getString(R.string.ai_guide)
            mBinding.toolbar.toolbar.setBackgroundResource(R.drawable.bg_toolbar_with_divider)
            mBinding.toolbar.toolbarTitle.visibility = View.VISIBLE
            mBinding.toolbar.toolbarTitle.text = title
            ImmersionBar.with(this)
                .titleBar(mBinding.toolbar.toolbar)
                .statusBarColorInt(SkinManager.resolveColor(this, R.attr.skinTitleBarBg))
                .statusBarDarkFont(SkinManager.isLight())
                .navigationBarDarkIcon(SkinManager.isLight())
                .init()
            applyTopMargin(true)
        } else {
            mBinding.toolbar.toolbar.setBackgroundColor(0)
            mBinding.toolbar.toolbarTitle.visibility = View.GONE
            mBinding.toolbar.toolbarTitle.text = ""
            ImmersionBar.with(this)
                .titleBar(mBinding.toolbar.toolbar)
                .transparentStatusBar()
                .statusBarDarkFont(SkinManager.isLight())
                .navigationBarDarkIcon(SkinManager.isLight())
                .init()
            applyTopMargin(false)
        }
    }

    override fun initListener() {
        super.initListener()
        mBinding.toolbar.toolbarBack.setOnClickListener { handleBack() }
        mBinding.btnRetry.setOnClickListener {
            hideErrorState()
            // Passing false clears only the in-memory cache and leaves disk-cached files before
            // the reload.
            mBinding.webview.clearCache(false)
            mBinding.webview.reload()
        }
    }

    /**
     * In non-opaque mode, the home page closes the screen even if history remains, and any other
     * page goes back in history. With no history, such as when opened straight on a sub-path, the
     * home URL is loaded, so the user passes through home before leaving.
     */
    private fun handleBack() {
        if (opaqueToolbar) {
            if (mBinding.webview.canGoBack()) {
                mBinding.webview.goBack()
            } else {
                finish()
            }
            return
        }
        val currentUrl = mBinding.webview.url
        if (AiGuideUrlUtils.isAiGuideHome(currentUrl)) {
            finish()
        } else if (mBinding.webview.canGoBack()) {
            mBinding.webview.goBack()
        } else {
            val homeUrl = if (forcePreview) {
                AiGuideUrlUtils.buildPreviewUrl("/")
            } else {
                AiGuideUrlUtils.buildAiGuideHomeUrl()
            }
            mBinding.webview.loadUrl(homeUrl)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        opaqueToolbar = intent.getBooleanExtra("extra_opaque_toolbar", false)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Stopping first ends the current load before the WebView's resources are released, and
        // both happen before the base teardown.
        mBinding.webview.stopLoading()
        mBinding.webview.destroy()
        super.onDestroy()
    }

    /**
     * JS 桥接接口，提供给 H5 调用
     */
    inner class NativeJsBridge {
        @JavascriptInterface
        fun onRouteChanged(url: String?) {
            // Runs on a WebView background thread, so the update is posted to the UI thread and
            // skipped if the activity is finishing or gone by then. Opaque mode ignores route
            // reports entirely.
            if (opaqueToolbar) return
            runOnUiThread {
                if (!isDestroyed && !isFinishing) {
                    updateToolbarAppearance(url)
                }
            }
        }

        /**
         * JS 调用: window.NativeBridge.playVideo(JSON.stringify({ videoUrl: '...', title: '...' }))
         */
        @JavascriptInterface
        fun playVideo(params: String) {
            // Also reached through the injected WebViewJavascriptBridge shim and the global
            // playVideo, and like onRouteChanged it runs off the UI thread. Null or empty JSON
            // gives a null object and the empty-URL toast. Malformed JSON gives the parse-error
            // toast, and any other exception gives a toast with its message, or an empty string if
            // there is none.
            AppLog.d("AiGuideWebActivity", "JS playVideo raw params: $params")
            try {
                val videoParams = gson.fromJson(params, PlayVideoParams::class.java)
                val videoUrl = videoParams?.realVideoUrl
                if (!videoUrl.isNullOrBlank()) {
                    VideoPlayerActivity.start(
                        this@AiGuideWebActivity,
                        videoUrl,
                        videoParams?.title
                    )
                } else {
                    ToastUtils.showShort(getString(R.string.video_url_empty))
                }
            } catch (e: JsonSyntaxException) {
                AppLog.e("AiGuideWebActivity", "JS playVideo JsonSyntaxException: ${e.message}")
                ToastUtils.showShort(getString(R.string.video_params_parse_error))
            } catch (e: Exception) {
                AppLog.e("AiGuideWebActivity", "JS playVideo Exception: ${e.message}")
                ToastUtils.showShort(getString(R.string.video_play_failed_with_msg, e.message ?: ""))
            }
        }
    }

    /**
     * JS 传递过来的参数结构
     */
    @Keep
    data class PlayVideoParams(
        @SerializedName("title") val title: String? = null,
        @SerializedName("videoUrl") val videoUrl: String? = null,
        @SerializedName("url") val url: String? = null,
        @SerializedName("video_url") val video_url: String? = null,
        @SerializedName("src") val src: String? = null
    ) {
        /**
         * Gson fills the fields by reflection using the SerializedName keys, and Keep stops
         * shrinking from removing them. The first non-blank of videoUrl, url, video_url and src
         * wins, so {"videoUrl":" ","src":"a.mp4"} yields a.mp4. If all four are blank or missing,
         * the result is null.
         */
        val realVideoUrl: String?
            get() = videoUrl?.takeIf { it.isNotBlank() }
                ?: url?.takeIf { it.isNotBlank() }
                ?: video_url?.takeIf { it.isNotBlank() }
                ?: src?.takeIf { it.isNotBlank() }
    }
}
