package com.qualeno.messenger.toolsmedia.partnerapps

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import com.qualeno.messenger.apps.PartnerPortals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Through the app's start: the Shop tile (on by default) opens the shop portal in the app's
 * WebView; a failed page load shows the error with Retry, which loads the portal again; its "Open My
 * Shop" button opens My shop, and "Open Market" the market hub (nothing goes to the browser).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PartnerPortalJobTest : PartnerAppsTestBase() {
    @Test
    fun shopPortalLoadsInTheWebViewRetriesAFailedLoadAndOpensMyShopAndTheMarket() = fromApps {
        openTile("Shop", "Open My Shop")
        compose.waitUntil(10_000) { portalUrl() == PartnerPortals.shop.url }
        waitFor("Partner shops open there. In this app, Shop is the supply door to the Deal Registry.")

        scenario.onActivity { a ->
            val web = portalWebView(a)!!
            val request = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(PartnerPortals.shop.url)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            shadowOf(web).webViewClient.onReceivedError(web, request, null)
        }
        waitFor("Could not load:", substring = true)
        // The page had moved on before it failed: Retry goes back to the portal's own URL.
        scenario.onActivity { portalWebView(it)!!.loadUrl("about:blank") }
        tap("Retry")
        waitGone("Retry")
        compose.waitUntil(10_000) { portalUrl() == PartnerPortals.shop.url }

        tap("Open My Shop")
        waitFor("Become a seller")
        tap(hasContentDescription("Back"))
        openTile("Shop", "Open Market")
        tap("Open Market")
        // The market hub's "Sellers" filter.
        waitFor("Sellers")
        scenario.onActivity { assertNull(shadowOf(it).nextStartedActivity) }
    }
}
