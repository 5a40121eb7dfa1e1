/*
 * Shows one notice as HTML in an embedded WebView: the activity reads a notice id from its
 * launching intent, sets up the WebView, posts the id to the server and loads the returned HTML
 * content. The call order is initView, then updateView, then setUpWebViewDefaults, and only after
 * that is loadData called. A missing id or empty content shows a toast and closes the screen.
 * onDestroy blanks and destroys the WebView and wipes its stored web data.
 */
package com.garrotec.duoshua.activity

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.entity.NotifyDetailsBean
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.ToastUtils
import com.garrotec.duoshua.view.CustomWebView
import kotlinx.android.synthetic.main.activity_public_web.*

class PublicWebViewActivity : BaseActivity() {

    companion object {

    }

    // Notice id taken from the "id" intent extra; 0 means the extra was absent, and initView then
    // closes the screen before any request is made.
    var id = 0

    override fun layout(): Int {
        return R.layout.activity_public_web
    }

    override fun initView() {
        findViewById<TextView>(R.id.title_tv).text = "消息"
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        id = intent.getIntExtra("id", 0)
        if (id == 0) {
            ToastUtils.showToast("数据错误")
            finish()
            return
        }
        updateView()

    }

    private fun updateView() {
        try {
            // WebView
            setUpWebViewDefaults(common_webview)
            // Assigned after setUpWebViewDefaults, so this client replaces the HelloWebViewClient
            // set there; the later assignment is the one in effect.
            common_webview.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    try {
                        // These two schemes are handed to another app through ACTION_VIEW; if no
                        // app handles them, startActivity throws and the catch returns false so
                        // the WebView deals with the URL itself.
                        if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://") //支付宝
                        ) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(url)
                            startActivity(intent)
                            return true
                        }
                    } catch (e: Exception) {
                        return false
                    }
                    // Every other URL stays inside this WebView rather than opening a browser.
                    view.loadUrl(url)
                    return true// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }
            }
        } catch (ignored: Exception) {
        }
        loadData()
    }

    private fun loadData() {
        val json = CommonJson.getPublicPara()
        // getPublicPara may return null; the put is then skipped and json.toString() yields the
        // text "null" as the request body.
        json?.put("id", id)

        // The TypeToken tells the network layer to parse a ResponModel wrapping NotifyDetailsBean;
        // the callback receives the unwrapped bean, hence the cast below.
        val type = object : TypeToken<ResponModel<NotifyDetailsBean>>() {}.type
        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(type).json(json.toString())
            .context(activity).command(388),
            "/api/Article/getVideoNoticeInfo") { _, response ->
            val bean = response as NotifyDetailsBean
            if (bean.content.isNullOrEmpty()) {
                ToastUtils.showToast("数据错误")
                finish()
            } else {
                // The content is loaded as an HTML string with no base URL, so relative links in
                // it have nothing to resolve against.
                common_webview.loadDataWithBaseURL(null, bean.content, "text/html", "utf-8", null)
            }
        }

    }

    /**
     * 设置默认
     */
    private fun setUpWebViewDefaults(webView: WebView) {
        val settings = webView.settings
        settings.setSupportZoom(true)
        settings.allowFileAccessFromFileURLs = false
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.domStorageEnabled = true
        // 1024 * 1024 * 8 = 8 388 608 bytes (8 MiB).
        settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
        val appCachePath = cacheDir.absolutePath
        settings.setAppCachePath(appCachePath)
        settings.databaseEnabled = true
        settings.setAppCacheEnabled(true)
        settings.blockNetworkImage = false
        settings.allowFileAccess = false
        // A cached copy is used whenever one exists, even a stale one; the network is only used on
        // a cache miss.
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.loadWithOverviewMode = true
        val ua = settings.userAgentString
        // Appends a marker to the default agent, e.g. "<default UA>/duoshua", so pages can
        // recognise this app.
        settings.userAgentString = "$ua/duoshua"
        // 设置出现缩放工具
        settings.builtInZoomControls = true
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            settings.displayZoomControls = false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page is on only when the installed build carries the
            // debuggable flag.
            WebView.setWebContentsDebuggingEnabled(
                (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            )
        }
        webView.webViewClient = HelloWebViewClient()
    }

    // Keeps every clicked link inside the same WebView; it stays in effect only until updateView
    // assigns its own client.
    class HelloWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        if (common_webview != null) {
            // Loading blank content first stops the current page before the view is torn down.
            common_webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            common_webview.tag = null
            common_webview.clearHistory()
            common_webview.clearCache(true)
            common_webview.destroy()
            // WebStorage is a shared instance, so this clears stored web data for every WebView in
            // the app, not just this one.
            WebStorage.getInstance().deleteAllData()
        }
        super.onDestroy()
    }
}
