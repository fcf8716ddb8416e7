/*
 * Releases a portal WebView: it first drops the view from webRef so retry presses no longer reach
 * it, then flushes cookies, stops and blanks the page, and destroys the view afterward.
 */
package com.qualeno.messenger.ui.apps

import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState

internal class WebViewDisposer(
    private val thisBox: BoxScope,
    private val webRef: MutableState<WebView?>,
) : (WebView) -> Unit {
    override fun invoke(view: WebView) {
        webRef.value = null
        // Each release step ignores failures; destroy runs later on the view's queue.
        runCatching { CookieManager.getInstance().flush() }
        runCatching {
            view.stopLoading()
            view.loadUrl("about:blank")
        }
        view.post {
            runCatching { view.destroy() }
        }
    }
}
