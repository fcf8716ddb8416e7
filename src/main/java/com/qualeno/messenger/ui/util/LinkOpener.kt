/*
 * Hands a URL to an outside handler and swallows every failure, so callers get neither a result
 * nor an exception; unparseable input is dropped.
 */
package com.qualeno.messenger.ui.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

/** Opens web links in a Custom Tab and other schemes with ACTION_VIEW. */
object LinkOpener {
    fun open(context: Context, url: String) {
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return
        // A URL with no scheme gives null here and takes the non-web path.
        val scheme = uri.scheme?.lowercase()
        if (scheme != "http" && scheme != "https") {
            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            return
        }
        val customTabs = runCatching {
            CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(context, uri)
        }
        // The plain view intent is tried only when launching the tab throws.
        if (customTabs.isFailure) {
            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        }
    }
}
