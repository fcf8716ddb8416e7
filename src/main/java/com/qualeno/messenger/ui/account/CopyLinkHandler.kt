/*
 * Copies a profile link through copyText, then posts a confirmation message into the shared info
 * state for display.
 */
package com.qualeno.messenger.ui.account

import android.content.Context
import androidx.compose.runtime.MutableState

private class CopyLinkHandler(
    private val context: Context,
    private val info: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        copyText(context, url)
        info.value = "Profile link copied"
    }
}
