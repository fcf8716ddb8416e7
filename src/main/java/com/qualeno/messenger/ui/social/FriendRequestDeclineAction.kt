/*
 * Declines a friend request when invoked by sending a "rejected" response in the given scope. On
 * success it reports and refreshes; on failure it passes the error message to onError.
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.FriendshipDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FriendRequestDeclineAction(
    private val row: FriendshipDto,
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val onInfo: (String) -> Unit,
    private val name: String,
    private val refresh: () -> Unit,
    private val onError: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A row without an id is ignored and nothing is sent.
        val id = row.id ?: return
        scope.launch {
            runCatching { social.respondFriend(id, "rejected") }
                .onSuccess {
                    onInfo("Declined $name")
                    // Refresh runs only after the server call succeeds.
                    refresh()
                }
                .onFailure { onError(ApiError.message(it)) }
        }
    }
}
