/*
 * Draws a centred notice with Dismiss and Retry buttons inside a lazy list item, driven by Compose
 * states and a coroutine scope that the caller passes in and keeps. Dismiss hands only
 * loadRetryPending to ChatListsClearRetryPendingAction, while Retry hands every constructor value
 * to StarredMessagesRetryClick.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.StarredItemDto

import kotlinx.coroutines.CoroutineScope

/**
 * Shows a "not refreshed" line with Dismiss + Retry while a reload of the
 * starred list is pending.
 */
internal class StarredRetryBanner(
    private val loadRetryPending: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val conversationUuid: String,
    private val items: MutableState<List<StarredItemDto>>,
    private val error: MutableState<String?>,
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called from within a lazy list
     * item block, though it uses nothing from that scope.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "Starred list not refreshed — tap Retry",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // The remember call has no keys, so the first action built here is kept across
                // recompositions, tied to the loadRetryPending passed at that time.
                TextButton(onClick = remember { ChatListsClearRetryPendingAction(loadRetryPending) }) { Text("Dismiss") }
                // Not wrapped in remember, so a new click object is built on every recomposition
                // from this banner's current fields.
                TextButton(onClick = StarredMessagesRetryClick(
                    scope = scope,
                    loading = loading,
                    features = features,
                    conversationUuid = conversationUuid,
                    items = items,
                    error = error,
                    loadRetryPending = loadRetryPending,
                )) { Text("Retry") }
            }
        }
    }
}
