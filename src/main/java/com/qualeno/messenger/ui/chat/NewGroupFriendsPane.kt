/*
 * Empty state for the new-group friend picker: a heading, a hint, and a Retry button while error
 * is set. The pane and loadFriendsBlock share the error, friendsLoading and friends states. Retry
 * launches the loader in the given scope. The loader clears error first, replaces friends with the
 * filtered list on success, sets error on failure, and always resets friendsLoading.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.FriendshipDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps only state handles and the repository, so retry results reach whoever else reads friends,
 * error and friendsLoading.
 */
internal class NewGroupFriendsPane(
    private val error: MutableState<String?>,
    private val scope: CoroutineScope,
    private val friendsLoading: MutableState<Boolean>,
    private val social: SocialRepository,
    private val friends: MutableState<List<FriendshipDto>>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                "No friends yet",
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "Add phones below, or invite people first. QualeNo only — not Meta groups.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // Offer a reload of the friend list after a failure
            if (error.value != null) {
                // The button exists only while error is non-null; the loader clears error as it
                // starts, so the button hides and reappears only if the reload fails again.
                TextButton(
                    onClick = {
                        scope.launch(block = loadFriendsBlock(friendsLoading, social, friends, error))
                    },
                    content = { Text("Retry") },
                )
            }
        }
    }
}

/**
 * Loads the accepted friends (with a peer id) of the new-group picker into [friends]; a failure
 * sets [error], which the pane's Retry reacts to.
 */
internal fun loadFriendsBlock(
    friendsLoading: MutableState<Boolean>,
    social: SocialRepository,
    friends: MutableState<List<FriendshipDto>>,
    error: MutableState<String?>,
): suspend CoroutineScope.() -> Unit = {
    friendsLoading.value = true
    error.value = null
    runCatching { social.friends() }
        .onSuccess { list -> friends.value = list.filter { it.status == "accepted" && it.peer?.id != null } }
        .onFailure { error.value = ApiError.message(it) }
    friendsLoading.value = false
}
