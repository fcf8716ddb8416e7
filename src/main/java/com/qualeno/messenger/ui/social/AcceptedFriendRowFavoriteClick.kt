/*
 * Toggles a friendship's favorite flag on click: it flips the row's flag, sends the new value
 * through the repository in the given scope, then shows a notice and refreshes, or reports the
 * error message.
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.FriendshipDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AcceptedFriendRowFavoriteClick(
    private val row: FriendshipDto,
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val onInfo: (String) -> Unit,
    private val name: String,
    private val refresh: () -> Unit,
    private val onError: (String) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        // A row without an id makes the click do nothing.
        row.id?.let { id ->
            val next = row.isFavorite != true
            scope.launch {
                runCatching { social.setFavorite(id, next) }
                    .onSuccess {
                        onInfo(if (next) "Favorited $name" else "Removed favorite")
                        refresh()
                    }
                    .onFailure { onError(ApiError.message(it)) }
            }
        }
    }
}
