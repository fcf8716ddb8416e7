/*
 * Renders a horizontal row of two filter chips for the friend requests list, one for incoming
 * requests and one for sent ones. Which chip is selected follows the shared RequestsSubTab state.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.FriendshipDto

internal class RequestTabsItem(
    private val requestsSubTab: MutableState<RequestsSubTab>,
    private val incoming: List<FriendshipDto>,
    private val sent: List<FriendshipDto>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                // The incoming chip is built by a separate item class, which is invoked with this
                // lazy item scope.
                IncomingFilterChipItem(requestsSubTab, incoming)(this)
            }
            item {
                // Selected only while the sub-tab is Sent. remember keeps one SetSentTabAction
                // instance across recompositions instead of making a new one each time.
                FilterChip(
                    selected = requestsSubTab.value == RequestsSubTab.Sent,
                    onClick = remember { SetSentTabAction(requestsSubTab) },
                    label = @Composable RequestTabsItem@{
                        SentCountLabel(sent)()
                    },
                )
            }
        }
    }
}
