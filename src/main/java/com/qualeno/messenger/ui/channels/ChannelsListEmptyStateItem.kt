/*
 * Draws the placeholder shown in the channel lazy list as an icon, a message and at most one
 * button. The message and the button both depend on the tab index and the search query. Each
 * button's action is built from one of the states passed in.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Empty state of the channel list: a hint and an action that depend on the tab and the search query.
@Composable
internal fun LazyItemScope.ChannelsListEmptyStateItem(
    tab: MutableState<Int>,
    query: MutableState<String>,
    createOpen: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = Icons.Default.Campaign,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.outline,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = when {
                tab.value == 0 -> "Follow channels to see updates here"
                tab.value == 2 -> "Create a channel to broadcast to followers"
                query.value.isNotBlank() -> "No channels match \"${query.value}\"."
                else -> "No channels found"
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(12.dp))

        // These branches follow the same order as the message above, so the button fits the text;
        // the last case shows no button.
        when {
            // The remember call has no keys, so it builds the action once for this slot and reuses
            // it on every recomposition.
            tab.value == 0 -> TextButton(remember { BrowseChannelsTabSelect(tab) }, content = { Text("Browse channels") })
            tab.value == 2 -> TextButton(remember { OpenCreateDialogAction(createOpen) }, content = { Text("Create channel") })
            query.value.isNotBlank() -> TextButton(remember { ClearQueryLambda(query) }, content = { Text("Clear search") })
            else -> Unit
        }
    }
}
