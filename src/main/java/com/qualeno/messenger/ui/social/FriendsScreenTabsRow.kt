/*
 * Returns a callback that adds four chip items to a lazy list in a fixed order: All, Favorites,
 * Requests and Find. The Requests item has two forms. When incoming requests exist, it is wrapped
 * in a badge and built by helper items. When there are none, it is a plain chip whose label comes
 * from the sent list.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.api.FriendshipDto

internal fun FriendsScreenTabsRow(
    tab: MutableState<FriendsTab>,
    favorites: List<FriendshipDto>,
    incoming: List<FriendshipDto>,
    requestsSubTab: MutableState<RequestsSubTab>,
    sent: List<FriendshipDto>
): Function1<LazyListScope, Unit> {
    return object : Function1<LazyListScope, Unit> {
        override fun invoke(rowScope: LazyListScope) {
            bindRow(rowScope)
        }
        private fun bindRow(rowScope: LazyListScope) {
            // Each item passes its own scope as the receiver to the helper-built content, and the
            // declaration order here sets the order of the chips on screen.
            rowScope.item {
                AllFilterItem(tab).invoke(this)
            }
            rowScope.item {
                FavoritesFilterItem(tab, favorites).invoke(this)
            }
            rowScope.item {
                // With pending incoming requests the tab carries a badge; otherwise it is a plain chip.
                if (incoming.isNotEmpty()) {
                    BadgedBox(
                        badge = { RequestsBadgeBox(incoming).invoke(this) },
                        content = { RequestsFilterItem(tab, requestsSubTab).invoke(this) }
                    )
                } else {
                    // This plain branch only sets the tab and never touches requestsSubTab, unlike
                    // the badged branch, which hands it to RequestsFilterItem.
                    val selected = tab.value == FriendsTab.Requests
                    val onClick: () -> Unit = remember { { tab.value = FriendsTab.Requests } }
                    FilterChip(
                        selected = selected,
                        onClick = onClick,
                        label = { RequestsCountLabel(sent).invoke() }
                    )
                }
            }
            rowScope.item {
                // Selection is derived from tab on each composition, so choosing Find removes the
                // highlight from the plain Requests chip.
                val selected = tab.value == FriendsTab.Find
                val onClick: () -> Unit = remember { { tab.value = FriendsTab.Find } }
                FilterChip(
                    selected = selected,
                    onClick = onClick,
                    label = { Text("Find") }
                )
            }
        }
    }
}
