/*
 * Copies a URL with copyText, then posts a confirmation into the shared info state.
 */
package com.qualeno.messenger.ui.account

import android.content.Context
import androidx.compose.runtime.MutableState

private class CopyLinkAction(
    private val context: Context,
    private val info: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        copyText(context, url)
        // Set after copyText returns, so a throwing copy leaves info unchanged.
        info.writeInfo("Profile link copied")
    }
}

private fun MutableState<String?>.writeInfo(value: String?) { this.value = value }
