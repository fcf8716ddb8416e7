/*
 * Builds the member-editing list as at most one status row followed by one row per filtered
 * friend. It only reads the shared MutableState values it is given, so recomposition rebuilds it
 * whenever loading, friends, error or search change. busy and selected are passed on to each
 * friend row.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.FriendshipDto

internal class EditBroadcastMembersLazyContent(
    private val filteredFriends: List<FriendshipDto>,
    private val loadingFriends: MutableState<Boolean>,
    private val friends: MutableState<List<FriendshipDto>>,
    private val error: MutableState<String?>,
    private val search: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val selected: MutableState<Set<Long>>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // At most one status row (loading, load failure or no search match) above the friend rows.
        if (loadingFriends.value && friends.value.isEmpty() && error.value == null) {
            scope.item {
                Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.size(8.dp))
                    Text("Loading friends…")
                }
            }
        } else {
            // An empty list after loading has stopped shows the error content whether or not an
            // error text is set. Still loading with an error and no friends reaches the else
            // branch and shows no status row.
            if (friends.value.isEmpty() && !loadingFriends.value) {
                scope.item {
                    EditBroadcastMembersErrorContent(error)
                }
            } else {
                // Only a search that hides every loaded friend shows this row, e.g. 5 friends with
                // 0 matches.
                if (filteredFriends.isEmpty() && friends.value.isNotEmpty()) {
                    scope.item(content = NoMatchesItem(search))
                }
            }
        }
        // Friend rows are emitted even when a status row is present, each keyed through
        // keySelector on its friend.
        scope.items(
            count = filteredFriends.size,
            key = { keySelector(filteredFriends[it]) },
            itemContent = { ItemsItemContent(filteredFriends, busy, selected).invoke(this, it) },
        )
    }
}
