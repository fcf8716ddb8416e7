/*
 * Copies the WebView's load progress, 0 to 100, into Compose state that the portal column reads.
 */
package com.qualeno.messenger.ui.apps

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.MutableIntState

class ProgressChromeClient(
    private val progress: MutableIntState,
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        progress.intValue = newProgress
    }
}
