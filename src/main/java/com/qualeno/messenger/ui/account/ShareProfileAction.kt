/*
 * Builds a share payload from the myProfile, shareUrl and current states and hands it to
 * shareText, reading all three each time it runs.
 */
package com.qualeno.messenger.ui.account

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.UsernameProfileDto

private class ShareProfileAction(
    private val context: Context,
    private val myProfile: MutableState<UsernameProfileDto?>,
    private val shareUrl: MutableState<String>,
    private val current: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // myProfile may still be null here; the nullable value goes to shareUsernamePayload
        // unchanged.
        shareText(context, shareUsernamePayload(myProfile.readMyProfile(), shareUrl.readUrl(), current.readCurrent()))
    }
}

private fun MutableState<UsernameProfileDto?>.readMyProfile(): UsernameProfileDto? = this.value

private fun MutableState<String>.readUrl(): String = this.value

private fun MutableState<String?>.readCurrent(): String? = this.value
