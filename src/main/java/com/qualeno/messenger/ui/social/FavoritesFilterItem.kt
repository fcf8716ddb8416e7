/*
 * Renders the Favorites filter chip, bound to the same shared tab state as the other chips and
 * labelled with the favorites count, so three entries read "Favorites (3)".
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.FriendshipDto

internal class FavoritesFilterItem(
    private val tabState: MutableState<FriendsTab>,
    private val favorites: List<FriendshipDto>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        FilterChip(
            selected = readTab(tabState) == FriendsTab.Favorites,
            onClick = { writeTab(tabState, FriendsTab.Favorites) },
            label = {
                Text("Favorites (${favorites.size})")
            },
        )
    }
}

/**
 * readTab and writeTab are the plain read and write of the tab state that the chips and
 * placeholders share; a write recomposes every composable that read it.
 */
internal fun readTab(state: MutableState<FriendsTab>): FriendsTab = state.value

internal fun writeTab(state: MutableState<FriendsTab>, value: FriendsTab) { state.value = value }
