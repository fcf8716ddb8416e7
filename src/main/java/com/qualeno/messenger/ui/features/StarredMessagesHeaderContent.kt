/*
 * Renders an error banner for the starred-messages list: the error text, then, unless a load is
 * running, buttons to dismiss the error or try again, and a count of items still held from an
 * earlier load. During composition it only reads loadingState and itemsState. Its buttons either
 * write errorState directly or hand every state holder to refreshStarredMessages. Because these
 * are MutableState values, writes to them recompose this header.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.StarredItemDto

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun StarredMessagesHeaderContent(
    errorText: String,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    scope: CoroutineScope,
    repository: FeaturesRepository,
    conversationUuid: String,
    itemsState: MutableState<List<StarredItemDto>>,
    loadRetryPendingState: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(errorText, color = MaterialTheme.colorScheme.error)
        // The buttons are hidden while loadingState is true, so no second retry can be tapped
        // until it becomes false again.
        if (!loadingState.value) {
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                // Only clears the error, leaving the items and the loading and retry flags as they
                // are.
                TextButton(onClick = { errorState.value = null }) { Text("Dismiss") }
                TextButton(
                    onClick = {
                        refreshStarredMessages(
                            scope,
                            loadingState,
                            repository,
                            conversationUuid,
                            itemsState,
                            errorState,
                            loadRetryPendingState
                        )
                    }
                ) { Text("Try again") }
            }
        }
        // For example, with three cached items the label reads "Showing 3 previously loaded"; with
        // an empty list it is left out.
        if (itemsState.value.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            Text(
                "Showing ${itemsState.value.size} previously loaded",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
