/*
 * Wraps reloadCommunityDetail as a no-argument callback, so a retry or refresh control can start a
 * reload without knowing its inputs. The constructor captures the community id, the coroutine
 * scope, both repositories and every state holder that the reload receives.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.CommunityDto
import com.qualeno.messenger.data.api.CommunityEventDto
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto
import kotlinx.coroutines.CoroutineScope

internal class ReloadCommunityAction(
    private val uuid: String,
    private val scope: CoroutineScope,
    private val error: MutableState<String?>,
    private val loadRetryPending: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val eventsSoftWarning: MutableState<String?>,
    private val groupsSoftWarning: MutableState<String?>,
    private val features: FeaturesRepository,
    private val community: MutableState<CommunityDto?>,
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
        // Arguments are forwarded in the constructor's own order. The holders themselves are
        // passed rather than their current values, so anything reloadCommunityDetail writes lands
        // in the states shared with whoever built this action. Several parameters share a type,
        // such as error and the three soft-warning holders, so a mismatched order would still
        // compile.
        reloadCommunityDetail(
            uuid,
            scope,
            error,
            loadRetryPending,
            loading,
            eventsSoftWarning,
            groupsSoftWarning,
            features,
            community,
            name,
            description,
            selected,
            chat,
            allGroups,
            events,
            announcements,
            announcementsSoftWarning,
        )
    }
}
