/*
 * Renders the app-bar actions of the starred-messages screen: a count of the filtered items and a
 * Refresh button. The caller owns every MutableState passed in and shares it with the rest of the
 * screen. A click forwards the scope, repository, conversation id and those state holders to
 * refreshStarredMessages. Reading loading and unstarringUuid here makes the button recompose when
 * either changes.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.StarredItemDto
import kotlinx.coroutines.CoroutineScope

/**
 * filtered is a plain list fixed at construction, so the count shows whatever list the caller
 * built this instance with.
 */
class StarredMessagesAppBarActions(
    private val filtered: List<StarredItemDto>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val conversationUuid: String?,
    private val items: MutableState<List<StarredItemDto>>,
    private val error: MutableState<String?>,
    private val loadRetryPending: MutableState<Boolean>,
    private val unstarringUuid: MutableState<String?>,
) {
    @Composable
    fun RowScope.Content() {
        // The count is left out entirely when nothing is filtered, so no "0" is shown.
        if (filtered.isNotEmpty()) {
            Text(
                text = filtered.size.toString(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.padding(end = 4.dp),
            )
        }
        TextButton(
            onClick = {
                refreshStarredMessages(
                    scope = scope,
                    loading = loading,
                    features = features,
                    conversationUuid = conversationUuid,
                    items = items,
                    error = error,
                    loadRetryPending = loadRetryPending,
                )
            },
            // Disabled while loading or while a message is being unstarred.
            enabled = !loading.value && unstarringUuid.value == null,
        ) {
            // While loading, the label shrinks to an ellipsis and the button stays in place but
            // disabled.
            Text(if (loading.value) "…" else "Refresh")
        }
    }
}
