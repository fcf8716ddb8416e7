/*
 * Loads the portal address into a WebView only while it has no page or shows about:blank, keeping
 * any loaded page.
 */
package com.qualeno.messenger.ui.apps

import android.webkit.WebView
import com.qualeno.messenger.apps.PartnerPortalSpec

internal class BlankPageLoader(
    private val spec: PartnerPortalSpec,
) : (WebView) -> Unit {
    override fun invoke(view: WebView) {
        if (view.url.isNullOrBlank() || view.url == "about:blank") {
            view.loadUrl(spec.url)
        }
    }
}
