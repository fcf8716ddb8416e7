/*
 * Copies the current link code to the system clipboard as plain text, then shows a confirmation
 * banner.
 */
package com.qualeno.messenger.ui.features

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState

internal class CopyLinkCodeAction(
    private val context: Context,
    private val linkCode: MutableState<String?>,
    private val banner: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A null code copies an empty string, and the banner is still shown.
        val clip = ClipData.newPlainText("link_code", currentLinkCode(linkCode) ?: "")
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(clip)
        banner.setBanner("Code copied")
    }
}
