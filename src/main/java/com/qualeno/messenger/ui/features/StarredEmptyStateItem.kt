/*
 * Draws the placeholder shown in the starred-messages list when no row is displayed: a 40dp icon,
 * a title, a hint and at most one action button. Each choice reads state held by the class,
 * checked in this order of priority: whether scoped is empty, the error text in errorState, the
 * search text and the active filter. The Retry button passes the loading, items, error and
 * retry-pending states, the repository and the conversation id to StarredMessagesRetryClick. Clear
 * search passes searchState to its click object, and Show all passes filterState to its own.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.StarredItemDto

import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.CoroutineScope

/**
 * Keeps all inputs as constructor fields and implements the composable function type that takes
 * LazyItemScope, so one instance serves as the item content itself; the itemScope argument is
 * never read.
 */
internal class StarredEmptyStateItem(
    private val scoped: List<StarredItemDto>,
    private val errorState: MutableState<String?>,
    private val filterState: MutableState<StarredFilter>,
    private val searchState: MutableState<String>,
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val conversationUuid: String,
    private val itemsState: MutableState<List<StarredItemDto>>,
    private val loadRetryPendingState: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The empty check has to come before the filter checks, or an empty or failed load under
            // the Media filter would show the image icon. Search is ignored here, and any filter other
            // than Media or Docs falls back to the star.
            Icon(
                imageVector =
                    if (scoped.isEmpty()) {
                        Icons.Default.StarBorder
                    } else if (filterState.value ==
                        StarredFilter.Media
                    ) {
                        Icons.Default.Image
                    } else if (filterState.value ==
                        StarredFilter.Docs
                    ) {
                        Icons.Default.Description
                    } else {
                        Icons.Default.StarBorder
                    },
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = Color(0xFFE6A817),
            )
            Spacer(modifier = Modifier.height(12.dp))
            // An error shows in the title only when scoped is empty. When items are present, a
            // leftover error is ignored and search wins over the filter. isNotBlank treats a
            // whitespace-only search as no search, and trim strips the padding, so a search of "
            // cat " gives No matches for “cat” whatever the filter. The last branch covers any
            // filter other than the four named ones, such as All.
            Text(
                text =
                    if (scoped.isEmpty() && errorState.value != null) {
                        "Starred unavailable"
                    } else if (scoped.isEmpty()) {
                        "No starred messages"
                    } else if (searchState.value.isNotBlank()) {
                        "No matches for \u201C${searchState.value.trim()}\u201D"
                    } else if (filterState.value ==
                        StarredFilter.Media
                    ) {
                        "No starred media"
                    } else if (filterState.value ==
                        StarredFilter.Docs
                    ) {
                        "No starred documents"
                    } else if (filterState.value ==
                        StarredFilter.Links
                    ) {
                        "No starred links"
                    } else if (filterState.value ==
                        StarredFilter.Text
                    ) {
                        "No starred text"
                    } else {
                        "No starred messages match this filter"
                    },
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(modifier = Modifier.height(6.dp))
            // The hint keeps the same first three cases, but only Media gets its own filter text;
            // Docs, Links, Text and any other filter share the generic hint.
            Text(
                text =
                    if (scoped.isEmpty() && errorState.value != null) {
                        "Tap Retry above once you\u2019re back online."
                    } else if (scoped.isEmpty()) {
                        "Long-press a message \u2192 Star. You\u2019ll see \u201cAdded to starred messages\u201d. Starred chats are separate (Chats tab \u2192 Starred filter). QualeNo \u00b7 Meta Cloud: not connected \u00b7 not WhatsApp starred sync."
                    } else if (searchState.value.isNotBlank()) {
                        "Try another search term, or clear search."
                    } else if (filterState.value ==
                        StarredFilter.Media
                    ) {
                        "Star photos, videos, or voice notes in chat, then refresh."
                    } else {
                        "Try another filter or clear search."
                    },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // At most one button shows, and they follow the title's order with one gap. An empty
            // list with no error still shows Clear search when a search is active. With a blank
            // search it shows no button.
            if (scoped.isEmpty() && errorState.value != null) {
                Spacer(modifier = Modifier.height(8.dp))
                // The retry click object is built anew on each recomposition, carrying the scope,
                // the repository, the conversation id and every state it writes.
                TextButton(
                    onClick =
                        StarredMessagesRetryClick(
                            scope,
                            loadingState,
                            features,
                            conversationUuid,
                            itemsState,
                            errorState,
                            loadRetryPendingState,
                        ),
                    content = { Text("Retry") },
                )
            } else if (searchState.value.isNotBlank()) {
                Spacer(modifier = Modifier.height(8.dp))
                // remember without keys keeps the first ClearSearchClick, bound to the searchState
                // passed on that composition.
                TextButton(
                    onClick = remember { ClearSearchClick(searchState) },
                    content = { Text("Clear search") },
                )
            } else if (filterState.value != StarredFilter.All &&
                scoped.isNotEmpty()
            ) {
                Spacer(modifier = Modifier.height(8.dp))
                // Show all appears only when items exist, the search is blank and a filter other
                // than All is active; its click object is remembered the same way as Clear search.
                TextButton(
                    onClick = remember { ResetFilterClick(filterState) },
                    content = { Text("Show all") },
                )
            }
        }
    }
}
