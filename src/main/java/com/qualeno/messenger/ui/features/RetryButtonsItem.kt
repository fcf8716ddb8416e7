/*
 * Draws a small banner with a hint and two text buttons, Dismiss and Retry, each backed by a
 * function object built from the caller's state. Dismiss gets only loadRetryPending, while Retry
 * gets the coroutine scope, the repository and all four shared states, so both handlers see the
 * same state objects. Whether the banner shows at all is decided by the caller.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.qualeno.messenger.data.api.ChatListDto
import kotlinx.coroutines.CoroutineScope

// Banner shown while a list refresh is pending a retry.
@Composable
internal fun LazyItemScope.RetryButtonsItem(
    loadRetryPending: MutableState<Boolean>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    features: FeaturesRepository,
    lists: MutableState<List<ChatListDto>>,
    error: MutableState<String?>,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "Lists not refreshed \u2014 tap Retry",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Remembered without keys, so the Dismiss handler keeps the loadRetryPending instance
            // from first composition.
            TextButton(
                onClick =
                    remember {
                        ChatListsClearRetryPendingAction(
                            loadRetryPending,
                        )
                    },
            ) {
                Text("Dismiss")
            }
            // Built fresh on every recomposition rather than remembered, so it always holds the
            // latest arguments. Its argument order differs from this function's parameter order.
            TextButton(
                onClick =
                    ChatListsRetryRefreshAction(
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
