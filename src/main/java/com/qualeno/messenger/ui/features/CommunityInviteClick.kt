/*
 * Handles a click by requesting an invite link for the loaded community on the given scope,
 * copying it to the clipboard and keeping the link and its share text in Compose state for later
 * sharing. On success it shows a banner, clears the error and reloads the community detail with
 * every state holder passed to the constructor. On failure it stores the API error message
 * instead. The busy flag is raised before the request starts and lowered once the result has been
 * handled.
 */
package com.qualeno.messenger.ui.features

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CommunityDto
import com.qualeno.messenger.data.api.CommunityEventDto
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click handler that creates a community invite link, copies it to the clipboard
 * and reloads the community.
 */
internal class CommunityInviteClick(
    private val scope: CoroutineScope,
    private val community: MutableState<CommunityDto?>,
    private val inviteBusy: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val context: Context,
    private val error: MutableState<String?>,
    private val lastInviteUrl: MutableState<String?>,
    private val lastShareText: MutableState<String?>,
    private val inviteBanner: MutableState<String?>,
    private val uuid: String,
    private val loadRetryPending: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val eventsSoftWarning: MutableState<String?>,
    private val groupsSoftWarning: MutableState<String?>,
    private val name: MutableState<String>,
    private val description: MutableState<String>,
    private val selected: MutableState<Set<String>>,
    private val chat: ChatRepository,
    private val allGroups: MutableState<List<ConversationDto>>,
    private val events: MutableState<List<CommunityEventDto>>,
    private val announcements: MutableState<List<MessageDto>>,
    private val announcementsSoftWarning: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // With no community loaded the click returns before touching the busy flag, so nothing
        // happens.
        val cUuid = readCommunity(community)?.uuid ?: return
        writeInviteBusy(inviteBusy, true)
        scope.launch {
            runCatching { features.communityInviteLink(cUuid) }.onSuccess { r ->
                val url = r.inviteUrl ?: r.deepLink ?: r.inviteToken?.let { "qualeno-community:$it" }
                if (url.isNullOrBlank()) {
                    writeError(error, "Could not create invite link")
                } else {
                    writeLastInviteUrl(lastInviteUrl, url)
                    // When the server sends no share text, the link itself is what gets shared
                    // later.
                    writeLastShareText(lastShareText, r.shareText ?: url)
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("Community invite", url))
                    writeInviteBanner(inviteBanner, "Invite link copied")
                    writeError(error, null)
                    // The reload is keyed by the constructor's uuid, not by cUuid read from the
                    // community state.
                    reloadCommunityDetail(
                        uuid, scope, error, loadRetryPending, loading,
                        eventsSoftWarning, groupsSoftWarning,
                        features, community, name, description, selected, chat, allGroups, events,
                        announcements, announcementsSoftWarning
                    )
                }
            }.onFailure { writeError(error, ApiError.message(it)) }
            // Placed after both result handlers, so busy is lowered whether the request succeeded
            // or failed.
            writeInviteBusy(inviteBusy, false)
        }
    }
}
