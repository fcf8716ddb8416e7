/*
 * Builds the contacts list inside a lazy list, in a fixed order: a header, optional info and error
 * notes, a Suggested title, an add-all row when any matched contact can still be added, and then
 * either an empty-state message or one row per filtered contact. The shared MutableState holders
 * are read when the items are built and passed on to the child composables. Those composables then
 * read and write the same loading, error, info and pending state.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.MatchedContactDto
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own: every field is shared with the caller, and filtered is the list of
 * rows to display.
 */
internal class ContactsListContent(
    private val loading: MutableState<Boolean>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val error: MutableState<String?>,
    private val deviceCount: MutableState<Int?>,
    private val social: SocialRepository,
    private val matched: MutableState<List<MatchedContactDto>>,
    private val inviteMessage: MutableState<String?>,
    private val needsUsernameInvite: MutableState<Boolean>,
    private val info: MutableState<String?>,
    private val showWhy: MutableState<Boolean>,
    private val filtered: List<MatchedContactDto>,
    private val pendingIds: MutableState<Set<Long>>,
    private val addAllBusy: MutableState<Boolean>,
    private val onOpenChat: (threadId: String, kind: String, recipientPhone: String) -> Unit,
) : Function1<LazyListScope, Unit> {
    /**
     * The state values read here decide which items exist, so calling it again after they change
     * gives a different set of items.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        with(lazyListScope) {
            item {
                ContactsHeader(
                    loading = loading,
                    context = context,
                    scope = scope,
                    error = error,
                    deviceCount = deviceCount,
                    social = social,
                    matched = matched,
                    inviteMessage = inviteMessage,
                    needsUsernameInvite = needsUsernameInvite,
                    info = info,
                    showWhy = showWhy,
                )
            }
            // Each message item exists only while its holder is non-null, and both sit above the
            // Suggested title.
            info.value?.let { item { InfoMessage(it) } }
            error.value?.let { item { ErrorMessage(it) } }

            item {
                Text(
                    "Suggested",
                    modifier = Modifier.padding(horizontal = 16.dp),
                    style = MaterialTheme.typography.titleSmall,
                )
            }

            // Matched contacts that are neither friends, already requested, nor awaiting a request.
            val addItems = matched.value.mapNotNull { m ->
                m.id?.takeIf { it !in pendingIds.value && m.friendshipStatus != "accepted" && m.friendshipStatus != "pending" }
            }
            // addItems is built from matched, not filtered, so the add-all count may differ from
            // the number of visible rows. Example: id 1 accepted, id 3 in pendingIds, id 4 with
            // any other status, and one entry with a null id give a count of 1.
            if (addItems.isNotEmpty()) {
                item {
                    AddAllContactsRow(
                        addAllBusy = addAllBusy,
                        loading = loading,
                        scope = scope,
                        error = error,
                        context = context,
                        social = social,
                        matched = matched,
                        pendingIds = pendingIds,
                        info = info,
                        count = addItems.size,
                    )
                }
            }

            // While loading with an empty filtered list, the else branch runs with a count of
            // zero, so neither the empty message nor any row is shown.
            if (filtered.isEmpty() && !loading.value) {
                item {
                    EmptyContactsMessage(
                        context = context,
                        needsUsernameInvite = needsUsernameInvite,
                        inviteMessage = inviteMessage,
                        info = info,
                    )
                }
            } else {
                // Rows are keyed by ContactKey so each row keeps its state as the list changes,
                // and Compose rejects duplicate keys, so keys must be distinct within filtered.
                items(
                    count = filtered.size,
                    key = { i -> ContactKey(filtered[i]) },
                ) { i ->
                    ContactsListItem(
                        filtered = filtered,
                        i = i,
                        loading = loading,
                        scope = scope,
                        social = social,
                        onOpenChat = onOpenChat,
                        error = error,
                        pendingIds = pendingIds,
                        info = info,
                    )
                }
            }
        }
    }
}
