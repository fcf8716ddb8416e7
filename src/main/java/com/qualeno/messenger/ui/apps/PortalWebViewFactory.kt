/*
 * Builds a full-size portal WebView that accepts first- and third-party cookies, wires progress
 * and page clients to the shared Compose state, loads the portal address, then publishes itself in
 * webRef for the retry buttons and disposer.
 */
package com.qualeno.messenger.ui.apps

import android.content.Context
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.apps.PartnerPortalSpec
import kotlin.jvm.internal.Ref

internal class PortalWebViewFactory(
    private val spec: PartnerPortalSpec,
    private val progress: MutableIntState,
    private val loadError: MutableState<String?>,
    private val offlineBanner: MutableState<Boolean>,
    private val webRef: MutableState<WebView?>,
) : (Context) -> WebView {
    override fun invoke(ctx: Context): WebView {
            return WebView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                applyPortalWebSettings(this)
                CookieManager.getInstance().setAcceptCookie(true)
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                // Cache first; the page client switches to LOAD_DEFAULT and reloads once after a
                // page finishes while the device is online.
                settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                // One flag per WebView, shared with its client, so that silent refresh runs only
                // once per view.
                val silentRefreshDone = Ref.BooleanRef()
                webChromeClient = ProgressChromeClient(this@PortalWebViewFactory.progress)
                webViewClient = PortalWebViewClient(ctx, silentRefreshDone, loadError, offlineBanner, spec)
                loadUrl(spec.url)
                webRef.value = this
            }
    }
}
