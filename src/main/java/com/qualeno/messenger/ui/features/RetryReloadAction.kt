/*
 * Packages a call to reloadCommunityDetail as a plain no-argument callback, so it can be passed
 * where only a function is accepted. It holds a coroutine scope, two repositories and the
 * MutableState holders for loading, error, warnings and the community's data. It does not read or
 * write any of that state itself. Each invocation makes one call with every held value forwarded
 * unchanged, so repeated invocations act on the same shared state.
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

/**
 * The constructor parameters mirror reloadCommunityDetail's parameters one for one, so adding,
 * removing or renaming one there needs the same change here and in invoke.
 */
internal class RetryReloadAction(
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
    private val announcementsSoftWarning: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        // Named arguments stop same-typed states from being swapped by position, such as error and
        // the three String? soft-warning holders.
        reloadCommunityDetail(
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
        )
    }
}
