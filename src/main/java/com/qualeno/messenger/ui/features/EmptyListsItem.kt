/*
 * Renders a centered column whose wording and action depend on whether error holds a value. With
 * no error it invites the user to create a list, and its button sets createOpen through
 * OpenCreateAction. With an error it offers Retry, which hands the coroutine scope, loading flag,
 * repository, list state, error and retry flag to RefreshAction. All state arrives as MutableState
 * owned by the caller, so this item only reads error and passes the rest on.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ChatListDto
import kotlinx.coroutines.CoroutineScope

// Placeholder shown when there are no lists, either because none exist or loading failed.
@Composable
internal fun LazyItemScope.EmptyListsItem(
    error: MutableState<String?>,
    createOpen: MutableState<Boolean>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    features: FeaturesRepository,
    lists: MutableState<List<ChatListDto>>,
    loadRetryPending: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Any non-null error picks the "unavailable" wording, and the same null check also picks
        // the second text and the button below.
        Text(
            text =
                if (error.value != null) {
                    "Lists unavailable"
                } else {
                    "No lists yet"
                },
            fontWeight = FontWeight.SemiBold,
            style =
                MaterialTheme.typography
                    .titleMedium,
        )
        Text(
            text =
                if (error.value != null) {
                    "Tap Retry above, or create a list once you\u2019re back online."
                } else {
                    "Create a list to filter chats \u2014 customers, teams, or favorites \u2014 then pick it under Chats \u2192 Lists."
                },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The source note and Create button appear only without an error, so a failed load shows
        // Retry in place of a create path.
        if (error.value == null) {
            Text(
                "QualeNo only \u00b7 Meta Cloud: not connected \u00b7 not WhatsApp Lists sync.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            // remember with no keys keeps the first OpenCreateAction, which holds the createOpen
            // instance from first composition, so a different state object passed later would not
            // be used.
            Button(
                onClick = remember { OpenCreateAction(createOpen) },
            ) {
                Text("Create list")
            }
        } else {
            // RefreshAction is not remembered, so a new one is built on each recomposition with
            // the current arguments.
            TextButton(
                onClick =
                    RefreshAction(
                        scope,
                        loading,
                        features,
                        lists,
                        error,
                        loadRetryPending,
                    ),
            ) {
                Text("Retry")
            }
        }
    }
}
