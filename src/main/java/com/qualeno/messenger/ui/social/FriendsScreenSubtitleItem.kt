/*
 * Builds a lazy-list item that shows a single small subtitle line for the current search mode. The
 * mode is identity lookup, a count of text-search results, or a discovery total.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicUserDto

internal fun FriendsScreenSubtitleItem(
    social: SocialRepository,
    query: MutableState<String>,
    browseUsers: MutableState<List<PublicUserDto>>,
    browseTotal: MutableState<Int>
): @Composable LazyItemScope.() -> Unit {
    return {
        // Each test trims the query, so a query with fewer than two non-blank characters always
        // falls through to Discover. For example, " a " trims to length 1. Discover shows "…"
        // until browseTotal is above zero.
        val s = if (social.isIdentityQuery(query.value.trim()) && query.value.trim().length >= 2) {
            "Identity search \u00b7 email / phone / @username"
        } else if (query.value.trim().length >= 2) {
            "Search results \u00b7 ${browseUsers.value.size}"
        } else {
            "Discover \u00b7 ${if (browseTotal.value > 0) browseTotal.value.toString() else "…"}"
        }
        Text(
            text = s,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
