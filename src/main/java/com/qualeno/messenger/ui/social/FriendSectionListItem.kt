/*
 * Renders the friendship at a given index of the list as an AcceptedFriendRow, forwarding the
 * shared repository, callbacks and coroutine scope unchanged to each row, so all rows report
 * through the same handlers.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendshipDto
import kotlinx.coroutines.CoroutineScope

internal class FriendSectionListItem(
    private val items: List<FriendshipDto>,
    private val social: SocialRepository,
    private val onOpenChat: (String, String, String) -> Unit,
    private val onInfo: (String) -> Unit,
    private val onError: (String) -> Unit,
    private val refresh: () -> Unit,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        i: Int,
    ) {
        // The index must lie within items, or the list lookup throws.
        val row = items[i]
        AcceptedFriendRow(
            row = row,
            social = social,
            onOpenChat = onOpenChat,
            onInfo = onInfo,
            onError = onError,
            refresh = refresh,
            scope = scope,
        )
    }
}
