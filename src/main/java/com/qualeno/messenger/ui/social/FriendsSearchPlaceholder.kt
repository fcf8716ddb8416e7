/*
 * Picks the search placeholder from the current tab: Find and Requests each get their own wording,
 * and every other tab, such as All or Favorites, gets the friend-search text.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class FriendsSearchPlaceholder(
    private val tabState: MutableState<FriendsTab>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            when (readTab(tabState)) {
                FriendsTab.Find -> "Name, email, phone, or @username"
                FriendsTab.Requests -> "Filter requests"
                else -> "Search friends (name, email, phone, @username)"
            }
        )
    }
}
