/*
 * Opens the preview link in another app through an ACTION_VIEW intent. If the device cannot start
 * it, a soft-fail message is written to the shared error state.
 */
package com.qualeno.messenger.ui.account

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState

internal class OpenPreviewLinkAction(
    private val previewLink: String,
    private val thisColumn: ColumnScope,
    private val context: Context,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val raw = if (previewLink.startsWith("http", ignoreCase = true)) previewLink else "https://$previewLink"
        // runCatching also catches ActivityNotFoundException when no app can handle the URI.
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(raw))) }
            .onFailure {
                setError(error, "Soft-fail error — could not open that link on this device.")
            }
    }

}

private fun setError(error: MutableState<String?>, value: String?) { error.value = value }
