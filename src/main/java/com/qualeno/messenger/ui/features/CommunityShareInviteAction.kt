/*
 * Shares a community invite through the system share sheet, fetching invite text from the features
 * repository only when none is cached from an earlier share. The work runs in a coroutine on the
 * given scope, with inviteBusy raised for its duration. Results go to lastShareText,
 * lastInviteUrl, inviteBanner or error, which the calling UI observes.
 */
package com.qualeno.messenger.ui.features

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.CommunityDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CommunityShareInviteAction(
private val scope: CoroutineScope,
private val community: MutableState<CommunityDto?>,
private val inviteBusy: MutableState<Boolean>,
private val context: Context,
private val lastShareText: MutableState<String?>,
private val features: FeaturesRepository,
private val lastInviteUrl: MutableState<String?>,
private val inviteBanner: MutableState<String?>,
private val error: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // Returns at once when no community is loaded, leaving inviteBusy unchanged.
        val communityUuid = community.value?.uuid ?: return
        inviteBusy.value = true
        scope.launch {
            // Reuse the cached share text; request an invite link only when none is cached.
            var text = lastShareText.value
            if (text == null) {
                // A thrown exception becomes null, so a failed request falls through to the error
                // message.
                val resp = runCatching { features.communityInviteLink(communityUuid) }.getOrNull()
                if (resp != null) {
                    lastInviteUrl.value = resp.inviteUrl ?: resp.deepLink
                    // For example, if shareText and inviteUrl are null and deepLink is set, only
                    // the deep link is shared.
                    text = resp.shareText ?: resp.inviteUrl ?: resp.deepLink
                }
            }
            if (!text.isNullOrBlank()) {
                lastShareText.value = text
                val send =
                    Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, text)
                    }
                context.startActivity(Intent.createChooser(send, "Share invite"))
                inviteBanner.value = "Share sheet opened"
            } else {
                error.value = "Create an invite link first — tap Copy"
            }
            // Reached after either branch, provided startActivity returns normally.
            inviteBusy.value = false
        }
    }
}
