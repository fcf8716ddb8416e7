/*
 * Shares the profile by building a payload from the share URL, current username and profile
 * through sharePayload, then handing it to shareText.
 */
package com.qualeno.messenger.ui.account

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.UsernameProfileDto

private class ShareClickHandler(
    private val context: Context,
    private val profile: UsernameProfileDto,
    private val shareUrl: MutableState<String>,
    private val current: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        shareText(context, sharePayload(shareUrl, current, profile))
    }
}
