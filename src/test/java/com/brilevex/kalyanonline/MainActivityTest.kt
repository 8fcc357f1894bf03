/*
 * Drives MainActivity under Robolectric through its shadow WebView, checking the start URL load,
 * which taps load in place and which go to other apps, the tel permission path, the loading HUD
 * tied to page progress, pull-to-refresh and back. Links go straight into the activity's
 * WebViewClient as proxy requests and progress goes into its WebChromeClient, so no page is ever
 * fetched.
 */
package com.brilevex.kalyanonline

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val start = "https://kalyan-portal.example/app"
    /**
     * JUnit makes a new instance per test, so each test gets a freshly created, started and
     * resumed activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webView)
    private val shadowWebView = shadowOf(webView)

    /** A request that answers only getUrl, the one member the client reads. */
    private fun follow(url: String): Boolean {
        // The handler ignores which method was called and returns the Uri for every one, so a
        // client reading any other member would get the wrong type back.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> Uri.parse(url) }
        return shadowWebView.webViewClient.shouldOverrideUrlLoading(webView, request as WebResourceRequest)
    }

    @Test
    fun loadsStartUrl() {
        assertEquals(start, shadowWebView.lastLoadedUrl)
    }

    @Test
    fun webLinksLoadAndAppLinksOpenOtherAppsThenStepBack() {
        shadowWebView.setCanGoBack(true)
        // A link under the start URL returns true and loads in the same WebView, with no goBack.
        assertTrue(follow("$start/results"))
        assertEquals("$start/results", shadowWebView.lastLoadedUrl)

        // Upper-case host and path still count as the how-to-play link, which is expected to open
        // YouTube and step the WebView back once.
        follow("HTTPS://KALYAN-PORTAL.EXAMPLE/APP/HOW-TO-PLAY")
        var started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("www.youtube.com", started.data!!.host)
        assertEquals(1, shadowWebView.goBackInvocations)

        for (link in listOf("whatsapp://send?phone=1", "upi://pay?pa=a", "gpay://upi/pay", "paytmmp://pay?pa=a")) {
            assertTrue(follow(link))
            started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(link, started.dataString)
        }
        // Each of the four app links adds one goBack, taking the count from 1 to 5.
        assertEquals(5, shadowWebView.goBackInvocations)

        // With no app installed for the link, the tap is dropped instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(follow("upi://pay?pa=b"))

        assertTrue(follow("mailto:a@b.example"))
        // Neither the dropped upi link nor mailto starts anything, and the page stays at results.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("$start/results", shadowWebView.lastLoadedUrl)
    }

    @Test
    fun telLinkCallsOnlyWithCallPhonePermission() {
        follow("tel:123")
        // Without CALL_PHONE the activity requests it with code 1010 and does not place the call.
        assertEquals(1010, shadowOf(activity).lastRequestedPermission.requestCode)
        assertNotEquals(Intent.ACTION_CALL, shadowOf(activity).nextStartedActivity.action)

        // Once the permission is granted, the same link starts ACTION_CALL with the tel URI
        // unchanged.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        follow("tel:123")
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:123", call.dataString)
    }

    @Test
    fun progressShowsOneLoadingHudUntilComplete() {
        shadowWebView.webChromeClient.onProgressChanged(webView, 10)
        shadowWebView.webChromeClient.onProgressChanged(webView, 40)
        // Two progress steps below 100 share one HUD rather than stacking dialogs.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        val hud = ShadowDialog.getLatestDialog()
        assertTrue(hud.isShowing)
        assertEquals("Loading..", hud.findViewById<TextView>(android.R.id.message).text.toString())

        // Reaching 100 dismisses that same HUD.
        shadowWebView.webChromeClient.onProgressChanged(webView, 100)
        assertFalse(hud.isShowing)
    }

    @Test
    fun refreshReloadsStartUrlAndClearsSpinnerAndHud() {
        follow("$start/results")
        shadowWebView.webChromeClient.onProgressChanged(webView, 10)
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipe.isRefreshing = true

        // SwipeRefreshLayout fires its listener only from a drag; take the one the activity set.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

        // Refresh returns to the start URL, not the results page that was open.
        assertEquals(start, shadowWebView.lastLoadedUrl)
        assertFalse(swipe.isRefreshing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun backWalksWebHistoryThenLeaves() {
        shadowWebView.setCanGoBack(true)
        activity.onBackPressed()
        // With history, back goes one page back and keeps the activity.
        assertEquals(1, shadowWebView.goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowWebView.setCanGoBack(false)
        activity.onBackPressed()
        // With no history left, back finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
