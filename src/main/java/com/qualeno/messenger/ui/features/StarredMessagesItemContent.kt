/*
 * Renders one error entry of the starred list from shared Compose state: toggleError holds the
 * text being shown, toggleRetryUuid the item whose unstar can be retried, and unstarringUuid
 * decides whether the buttons appear. Retry passes every shared state and the pending uuid to
 * doUnstar, so this row recomposes on whatever changes are made to those states.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.StarredItemDto

import kotlinx.coroutines.CoroutineScope

// Error row for the starred list: shows the message, a dismiss button and, when an unstar failed, a retry button.
@Composable
internal fun LazyItemScope.StarredMessagesItemContent(
    err: String,
    unstarringUuid: MutableState<String?>,
    toggleError: MutableState<String?>,
    toggleRetryUuid: MutableState<String?>,
    scope: CoroutineScope,
    features: FeaturesRepository,
    items: MutableState<List<StarredItemDto>>,
    banner: MutableState<String?>,
) {
    // Fills the width with 8dp vertical padding, and the children stack top-down from the start
    // edge.
    androidx.compose.foundation.layout.Column(modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 8.dp), verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top, horizontalAlignment = androidx.compose.ui.Alignment.Start, content = {
        androidx.compose.material3.Text(text = err, color = androidx.compose.material3.MaterialTheme.colorScheme.error, style = androidx.compose.material3.MaterialTheme.typography.bodySmall)
        if (unstarringUuid.value == null) {
            // Dismiss and Retry appear only while unstarringUuid is null.
            // The error text above is shown either way.
            androidx.compose.foundation.layout.Row(horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp), verticalAlignment = androidx.compose.ui.Alignment.Top, content = {
                val onDismiss = remember {
                    // A local function class lets remember hold one handler instance across
                    // recompositions instead of a new lambda on each pass.
                    class DismissToggleError(
                        private val toggleError: MutableState<String?>,
                    ) : Function0<Unit> {
                        override fun invoke() {
                            // Clears only the error text; toggleRetryUuid stays set, so the "Still
                            // starred" hint can remain after a dismiss.
                            toggleError.value = null
                        }
                    }

                    // remember has no keys, so the instance built on first composition keeps the
                    // toggleError object passed then, even if a later call passes another.
                    DismissToggleError(toggleError)
                }
                androidx.compose.material3.TextButton(onClick = onDismiss, content = { androidx.compose.material3.Text("Dismiss") })
                val pending = toggleRetryUuid.value
                if (pending != null) {
                    // pending is read during composition, so the click retries the uuid seen then;
                    // e.g. with toggleRetryUuid = "a", a tap calls doUnstar(..., "a").
                    androidx.compose.material3.TextButton(onClick = { doUnstar(scope, unstarringUuid, toggleError, features, items, banner, toggleRetryUuid, pending) }, content = { androidx.compose.material3.Text("Retry") })
                }
            }, modifier = androidx.compose.ui.Modifier)
        }
        if (toggleRetryUuid.value != null) {
            // Shown whenever a retry uuid is set, even while unstarringUuid is non-null and the
            // buttons are hidden.
            androidx.compose.material3.Text(text = "Still starred — tap Retry", color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant, style = androidx.compose.material3.MaterialTheme.typography.labelSmall)
        }
    })
}
