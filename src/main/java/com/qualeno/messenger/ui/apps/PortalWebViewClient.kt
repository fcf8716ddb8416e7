package com.qualeno.messenger.ui.apps

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.apps.PartnerPortalSpec
import java.util.Locale
import kotlin.jvm.internal.Ref

class PortalWebViewClient(
    private val ctx: Context,
    private val silentRefreshDone: Ref.BooleanRef,
    private val loadError: MutableState<String?>,
    private val offlineBanner: MutableState<Boolean>,
    private val spec: PartnerPortalSpec,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A request without a URL is consumed and never loaded.
        val url = request?.url ?: return true
        val scheme = url.scheme?.lowercase(Locale.ROOT)
        // Any scheme other than http or https, such as mailto: or intent:, is swallowed. Returning
        // true stops the WebView from loading it.
        if (scheme != "http" && scheme != "https") {
            return true
        }
        // Subframe navigations and redirects are left to the WebView's default handling.
        if (!request.isForMainFrame || request.isRedirect) {
            return false
        }
        // A main-frame http(s) link is loaded in this same view. Returning true keeps the default
        // handling from loading it a second time.
        view?.loadUrl(url.toString())
        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // The previous error is cleared when a new load starts, before any error of this load.
        Handler(Looper.getMainLooper()).post {
            loadError.value = null
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // State writes are posted to the main looper.
        Handler(Looper.getMainLooper()).post {
            offlineBanner.value = !deviceOnline(ctx)
            // The first load is served cache-first. The first finish while online triggers one
            // reload with LOAD_DEFAULT. The shared flag limits this to once per WebView.
            if (!silentRefreshDone.element && deviceOnline(ctx)) {
                silentRefreshDone.element = true
                view?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
                view?.post { view.reload() }
            }
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        // Subresource failures are ignored. Only main-frame errors reach the UI.
        if (request?.isForMainFrame == true) {
            Handler(Looper.getMainLooper()).post {
                offlineBanner.value = !deviceOnline(ctx)
                loadError.value = when {
                    // When the device is offline, that message takes precedence over the WebView's
                    // error description.
                    offlineBanner.value -> "Offline · last saved"
                    else -> error?.description?.toString()
                        ?: "Could not load ${spec.title}."
                }
            }
        }
    }
}
