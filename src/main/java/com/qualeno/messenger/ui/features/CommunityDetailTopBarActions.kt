/*
 * Builds the two top-bar controls for a community detail screen: an icon button that toggles mute
 * and a text button that reloads the community. Every state holder and repository comes from the
 * caller. Each control gets a newly built action object wired to the shared MutableState holders,
 * so what an action writes lands in the same state the screen reads. Both buttons are disabled
 * while either busy or loading is true, so neither can be pressed while the other flag is set.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.CommunityDto
import com.qualeno.messenger.data.api.CommunityEventDto
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto
import kotlinx.coroutines.CoroutineScope

/**
 * Stores references to the caller's state holders and repositories so the call site only has to
 * pass a RowScope. It keeps no state of its own and hands a subset of these references to each
 * action.
 */
internal class CommunityDetailTopBarActions(
private val busy: MutableState<Boolean>,
private val loading: MutableState<Boolean>,
private val tokenStore: TokenStore,
private val uuid: String,
private val mutedLocal: MutableState<Boolean>,
private val inviteBanner: MutableState<String?>,
private val scope: CoroutineScope,
private val error: MutableState<String?>,
private val loadRetryPending: MutableState<Boolean>,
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
) {
    // Top app bar actions: mute toggle and reload.
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // A new ToggleMuteAction is built on each recomposition, and only its invoke reference
        // becomes the click handler. The icon reads the same mutedLocal holder the action gets, so
        // the icon shows whatever value the action leaves there.
        IconButton(
            onClick =
                ToggleMuteAction(
                    tokenStore = tokenStore,
                    uuid = uuid,
                    mutedLocal = mutedLocal,
                    inviteBanner = inviteBanner,
                )::invoke,
            enabled = !busy.value && !loading.value,
            content = {
                MuteIcon(mutedLocal = mutedLocal)()
            },
        )
        // The reload action object itself is the click handler. It gets the holders for the
        // community, name, description, selection, groups, events and announcements, plus the
        // loading, error, retry and soft-warning holders.
        TextButton(
            onClick =
                ReloadCommunityAction(
                    uuid = uuid,
                    scope = scope,
                    error = error,
                    loadRetryPending = loadRetryPending,
                    loading = loading,
                    eventsSoftWarning = eventsSoftWarning,
                    groupsSoftWarning = groupsSoftWarning,
                    features = features,
                    community = community,
                    name = name,
                    description = description,
                    selected = selected,
                    chat = chat,
                    allGroups = allGroups,
                    events = events,
                    announcements = announcements,
                    announcementsSoftWarning = announcementsSoftWarning,
                ),
            enabled = !loading.value && !busy.value,
            content = {
                CommunitiesRefreshLabel(loading = loading)(this)
            },
        )
    }
}
