/*
 * Resets a community's invite link from a no-argument callback. It asks FeaturesRepository for a
 * fresh link, publishes the new URL, share text and a banner, and then reloads the community
 * detail screen through reloadCommunityDetail. Most of the MutableState fields are passed straight
 * through to that reload. inviteBusy is set before the coroutine starts and cleared at its end.
 */
package com.qualeno.messenger.ui.features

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

internal class CommunityInviteResetAction(
    private val scope: CoroutineScope,
    private val community: MutableState<CommunityDto?>,
    private val inviteBusy: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val lastInviteUrl: MutableState<String?>,
    private val lastShareText: MutableState<String?>,
    private val inviteBanner: MutableState<String?>,
    private val error: MutableState<String?>,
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
    private val announcementsSoftWarning: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The reset uses the loaded community's uuid. With no community or a null uuid nothing
        // runs and inviteBusy stays unchanged.
        community.value?.uuid?.let { cUuid ->
            inviteBusy.value = true
            scope.launch {
                // runCatching turns a thrown error into a Result, so the code goes on to the busy
                // flag below instead of leaving the coroutine early.
                val reset = runCatching { features.communityInviteLink(cUuid, reset = true) }
                reset
                    .onSuccess {
                        // Prefers inviteUrl and falls back to deepLink when inviteUrl is null; if
                        // both are null, lastInviteUrl becomes null.
                        lastInviteUrl.value = it.inviteUrl ?: it.deepLink
                        lastShareText.value = it.shareText
                        inviteBanner.value = "Invite link reset"
                        error.value = null
                        // The screen is reloaded by its own uuid, not the loaded community's
                        reloadCommunityDetail(uuid, scope, error, loadRetryPending, loading, eventsSoftWarning, groupsSoftWarning, features, community, name, description, selected, chat, allGroups, events, announcements, announcementsSoftWarning)
                    }
                    .onFailure { error.value = ApiError.message(it) }
                // Cleared only after the result is handled, on success or on failure.
                inviteBusy.value = false
            }
        }
    }
}
