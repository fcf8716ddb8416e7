package com.qualeno.messenger.ui.market

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.ColumnScope
import androidx.core.net.toUri

/**
 * Opens [url] with an ACTION_VIEW intent; any failure is ignored.
 */
internal class OpenUrlAction(
    private val columnScope: ColumnScope,
    private val context: Context,
    private val url: String,
) : () -> Unit {
    override fun invoke() {
        // runCatching swallows every failure here, including having no app for the URL, so the
        // user sees no message.
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, url.toUri())) }
    }
}
