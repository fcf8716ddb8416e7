/*
 * Opens a plain-text share chooser with the cached share text, or with text from a fresh invite
 * request when none is cached, then reports it in the banner. Every path ends by lowering the busy
 * flag.
 */
package com.qualeno.messenger.ui.features

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository

/**
 * Opens the share sheet with the last share text, fetching a fresh invite link if none is known yet.
 */
internal suspend fun shareInviteLink(
    context: Context,
    lastShareText: MutableState<String?>,
    features: FeaturesRepository,
    cUuid: String,
    lastInviteUrl: MutableState<String?>,
    inviteBanner: MutableState<String?>,
    error: MutableState<String?>,
    inviteBusy: MutableState<Boolean>
) {
    // A failed request becomes null through getOrNull, so it leads to the "Create an invite link
    // first" message rather than an exception.
    val text = readLastShareText(lastShareText)
        ?: runCatching { features.communityInviteLink(cUuid) }.getOrNull()?.let { r ->
            writeLastInviteUrl(lastInviteUrl, r.inviteUrl ?: r.deepLink)
            // Prefers share text, then inviteUrl, then deepLink. Unlike the click handler, no link
            // is built from a bare token here.
            r.shareText ?: r.inviteUrl ?: r.deepLink
        }
    if (text.isNullOrBlank()) {
        writeError(error, "Create an invite link first")
        writeInviteBusy(inviteBusy, false)
        return
    }
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(Intent.createChooser(send, "Share invite"))
    writeInviteBanner(inviteBanner, "Share sheet opened")
    writeInviteBusy(inviteBusy, false)
}
