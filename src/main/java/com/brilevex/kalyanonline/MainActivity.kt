/*
 * Hosts one full-screen WebView that shows the portal's pages, with a modal progress HUD while
 * pages load and pull-to-refresh to reload the start page. onCreate builds the HUD, sets up the
 * WebView and loads the start URL. It then installs a WebViewClient that routes every navigation:
 * web links stay inside the WebView, while the how-to-play page and the chat and payment schemes
 * are handed to external apps. tel: links place a call once the call permission is held. A
 * WebChromeClient ties the HUD to load progress, and Back steps through WebView history before
 * leaving the activity.
 */
package com.brilevex.kalyanonline

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.github.rupinderjeet.kprogresshud.KProgressHUD

class MainActivity : AppCompatActivity() {

    /**
     * Assigned near the start of onCreate, before any page load begins, so the show and dismiss
     * helpers find it initialised.
     */
    private lateinit var kProgressHUD: KProgressHUD
    private val url = "https://kalyan-portal.example/app"
    private val howplay = "https://kalyan-portal.example/app/how-to-play"
    private val playStore = "https://play.google.com/store/apps/details?id=com.brilevex.kalyanonline"
    private val gpay = "https://kalyan-portal.example/app/wallet.php"
    /**
     * The lazy lookup only works after setContentView in onCreate, which happens before its first
     * use.
     */
    private val webView: WebView by lazy { findViewById(R.id.webView) }
    private val swipeRefreshLayout: SwipeRefreshLayout by lazy {findViewById(R.id.swipeRefreshLayout)}
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        kProgressHUD = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
            .setLabel("Loading..")
            .setCancellable(false)
            .setAnimationSpeed(1)
            .setDimAmount(0.5f)

        webView.settings.setSupportMultipleWindows(true)
        webView.settings.javaScriptEnabled = true
        webView.settings.loadsImagesAutomatically = true
        webView.settings.allowFileAccess
        webView.settings.allowFileAccessFromFileURLs
        webView.settings.allowFileAccess = false
        webView.settings.allowContentAccess
        webView.settings.cacheMode
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY
        webView.settings.loadWithOverviewMode = true
        webView.settings.domStorageEnabled = true
        // Replaces the default user agent, so the site sees the same fixed mobile-browser string
        // on every device.
        webView.settings.userAgentString = "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/92.0.4515.131 Mobile Safari/537.36"
        webView.loadUrl(url)
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        webView.webViewClient = object : WebViewClient() {
            // Returning true at the end means the WebView never navigates on its own. Each URL is
            // either loaded explicitly or handed off, and a URL matching no branch is simply
            // dropped. A null request becomes the text "null", which matches no branch.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                val urlIn = request?.url.toString()

                when {
                    // The whole URL is compared, ignoring case, so a query string or trailing
                    // slash misses this branch and falls through to the http branch. goBack
                    // returns the WebView to the page that held the link.
                    urlIn.equals(howplay, ignoreCase = true) -> {
                        val openVideo = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=RginaCA1t1c&feature=youtu.be"))
                        startActivity(openVideo)
                        webView.goBack()
                    }

                    urlIn.startsWith("http://") || urlIn.startsWith("https://") -> {
                        view.loadUrl(urlIn)
                    }
                    // Each app-scheme branch opens an external app (if one is installed), then steps
                    // the WebView back one page.
                    urlIn.startsWith("whatsapp") -> {
                        val openIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlIn))
                        try { startActivity(openIntent) } catch (e : ActivityNotFoundException) { }
                        webView.goBack()
                    }
                    urlIn.startsWith("upi://pay") -> {
                        val openIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlIn))
                        try { startActivity(openIntent) } catch (e : ActivityNotFoundException) { }
                        webView.goBack()
                    }
                    urlIn.startsWith("gpay://upi") -> {
                        val openIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlIn))
                        try { startActivity(openIntent) } catch (e : ActivityNotFoundException) { }
                        webView.goBack()
                    }
                    urlIn.startsWith("paytmmp://pay") -> {
                        val openIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlIn))
                        try { startActivity(openIntent) } catch (e : ActivityNotFoundException) { }
                        webView.goBack()
                    }
                    // If the permission is not yet held, only the request, with code 1010, is made
                    // and no call is placed. Nothing in this class places the call after the user
                    // answers, so they must tap the link again once the permission is granted.
                    urlIn.startsWith("tel:") -> {
                        if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            val permIntent = Intent(Intent.ACTION_CALL).setData(Uri.parse(urlIn))
                            startActivity(permIntent)
                            webView.goBack()
                        } else {
                            ActivityCompat.requestPermissions(this@MainActivity, arrayOf(Manifest.permission.CALL_PHONE), 1010)
                        }
                    }
                }
                return true
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Any progress below 100 shows the HUD and 100 dismisses it. For example, a load
                // reporting 10, 60 and 100 shows the HUD once, because show is skipped while it is
                // visible, and hides it once.
                when(newProgress) {
                    100-> dismissKProgressHUD()
                    else ->showKProgressHUD()
                }
            }

        }

        // Reloads the start URL, not the current page. The swipe spinner is cleared at once, and
        // the HUD is shown again by the next progress callback below 100.
        swipeRefreshLayout.setOnRefreshListener {
            webView.loadUrl(url)
            swipeRefreshLayout.isRefreshing = false
            dismissKProgressHUD()
        }

    }

    /**
     * The isShowing check keeps repeated 100-progress callbacks from dismissing twice, and any
     * exception from the HUD is swallowed so a progress callback cannot crash the activity.
     */
    private fun dismissKProgressHUD() {
        try {
            if(kProgressHUD.isShowing) {
                kProgressHUD.dismiss()
            }
        } catch (e : Exception) {

        }
    }

    private fun showKProgressHUD() {
        try {
            if(!kProgressHUD.isShowing) {
                kProgressHUD.show()
            }
        } catch (e : Exception) {

        }
    }

    /**
     * Dismisses the HUD so it is not left showing once the activity is destroyed.
     */
    override fun onDestroy() {
        dismissKProgressHUD()
        super.onDestroy()
    }

    /**
     * Back first walks WebView history. Only when there is none does it fall through to the
     * default behaviour, which closes the activity.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
