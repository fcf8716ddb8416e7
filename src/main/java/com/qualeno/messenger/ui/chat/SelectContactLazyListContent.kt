/*
 * Builds the select-contact list as a function object over LazyListScope, so it can be passed
 * wherever list content is expected. Each call emits the action rows first, then the frequent
 * section and then the all-contacts section. Hint, syncing and error rows are optional, and
 * whether they appear depends on values read at call time. Both sections receive the same loading
 * state, error state, coroutine scope and repositories, and the trailing error row reads that same
 * errorState.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.MatchedContactDto
import kotlinx.coroutines.CoroutineScope

/** LazyColumn content of the select-contact screen. */
@Suppress("LongParameterList")
internal class SelectContactLazyListContent(
    private val disappearHint: String?,
    private val filteredFrequent: List<SelectContactRow>,
    private val filteredAll: List<SelectContactRow>,
    private val onNewGroup: () -> Unit,
    private val onNewContact: () -> Unit,
    private val showInviteQrState: MutableState<Boolean>,
    private val onCommunities: () -> Unit,
    private val syncingState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val errorState: MutableState<String?>,
    private val social: SocialRepository,
    private val chat: ChatRepository,
    private val onOpened: (String, String, String) -> Unit,
    private val context: Context,
    private val deviceCountState: MutableState<Int>,
    private val matchedState: MutableState<List<MatchedContactDto>>,
    private val inviteMessageState: MutableState<String?>,
    private val needsUsernameInviteState: MutableState<Boolean>,
    private val showWhyState: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // The hint item carries a fixed key, which gives it a stable identity in the list. When
        // disappearHint is null, no hint row is added.
        disappearHint?.let { hint ->
            listScope.item(key = "disappear_default_hint") { SelectContactDisappearHint(hint) }
        }
        listScope.newGroupItem(onNewGroup)
        listScope.newContactItem(onNewContact, showInviteQrState)
        listScope.communitiesItem(onCommunities)
        // The syncing row appears only while syncingState holds true at invoke time, and it has no
        // key.
        if (syncingState.value) {
            listScope.item { SyncingRow() }
        }
        // Emission order sets display order, so frequent contacts are always listed above the full
        // contact list.
        listScope.frequentContactsSection(
            filteredFrequent = filteredFrequent,
            loading = loadingState,
            scope = scope,
            errorState = errorState,
            social = social,
            chat = chat,
            onOpened = onOpened,
        )
        // Only this section receives the context and the sync, device-count, matched, invite,
        // username-invite and why-dialog states.
        listScope.allContactsSection(
            filteredAll = filteredAll,
            loading = loadingState,
            scope = scope,
            errorState = errorState,
            social = social,
            chat = chat,
            onOpened = onOpened,
            context = context,
            syncingState = syncingState,
            deviceCountState = deviceCountState,
            matchedState = matchedState,
            inviteMessageState = inviteMessageState,
            needsUsernameInviteState = needsUsernameInviteState,
            showWhyState = showWhyState,
        )
        // The error row is added after both sections, so it sits at the end of the list. A null
        // value adds no row.
        errorState.value?.let { msg ->
            listScope.item { SelectContactErrorText(msg) }
        }
    }
}
