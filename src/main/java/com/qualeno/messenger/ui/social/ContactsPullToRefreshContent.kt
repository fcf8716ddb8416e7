/*
 * Hosts the contacts list in a LazyColumn with 24 dp of bottom padding and hands every item to
 * ContactsListContent. The class carries the same shared state holders and forwards them
 * unchanged, so its only addition is the list container around the item builder.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.MatchedContactDto
import kotlinx.coroutines.CoroutineScope

private class ContactsPullToRefreshContent(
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
) {
    /**
     * Because it is an extension on BoxScope, it can only be called with a BoxScope receiver, such
     * as from inside a Box's content.
     */
    @Composable
    operator fun BoxScope.invoke() {
        LazyColumn(
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            // A new builder is created each time the LazyColumn content runs, so it always carries
            // the current filtered list, and invoke(this) passes the LazyListScope in.
            ContactsListContent(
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
                filtered = filtered,
                pendingIds = pendingIds,
                addAllBusy = addAllBusy,
                onOpenChat = onOpenChat,
            ).invoke(this)
        }
    }
}
