/*
 * Builds a lazy-list item holding a chip that switches the requests view to the incoming sub-tab
 * and shows how many requests it has.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.api.FriendshipDto

/**
 * The chip shows as selected only while requestsSubTab holds Incoming. remember reuses the first
 * click lambda across recompositions of this item.
 */
internal fun IncomingFilterChipItem(
    requestsSubTab: MutableState<RequestsSubTab>,
    incoming: List<FriendshipDto>,
): @Composable (LazyItemScope.() -> Unit) =
    {
        FilterChip(
            selected = requestsSubTab.value == RequestsSubTab.Incoming,
            onClick = remember { SetIncomingTabAction(requestsSubTab) },
            label = IncomingCountLabel(incoming),
        )
    }
