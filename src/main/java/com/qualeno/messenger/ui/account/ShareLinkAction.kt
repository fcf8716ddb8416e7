/*
 * Builds a share payload from a fixed profile and the shareUrl and current states, and hands it to
 * shareText.
 */
package com.qualeno.messenger.ui.account

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.UsernameProfileDto

private class ShareLinkAction(
    private val context: Context,
    private val profile: UsernameProfileDto,
    private val shareUrl: MutableState<String>,
    private val current: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        // States are read per call, so later changes to them are picked up.
        shareText(context, shareUsernamePayload(profile, shareUrl.readUrl(), current.readCurrent()))
    }
}

private fun MutableState<String>.readUrl(): String = this.value

private fun MutableState<String?>.readCurrent(): String? = this.value
