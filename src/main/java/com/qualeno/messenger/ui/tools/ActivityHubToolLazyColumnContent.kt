/*
 * Fills a LazyColumn from the timeline state, with one full-width card per entry, drawn by
 * ActivityHubCardContent. An empty list yields a single placeholder text instead.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.qualeno.messenger.data.api.ActivityHubTimelineItemDto

internal class ActivityHubToolLazyColumnContent(
    private val timelineState: MutableState<List<ActivityHubTimelineItemDto>>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
        // For example, three entries give three cards and no placeholder, and zero entries give
        // only the placeholder item.
        val items = this@ActivityHubToolLazyColumnContent.timelineState.value
        listScope.items(items) { item ->
            Card(modifier = Modifier.fillMaxWidth()) {
                ActivityHubCardContent(item = item)
            }
        }
        // Placeholder entry shown when the timeline is empty
        if (this@ActivityHubToolLazyColumnContent.timelineState.value.isEmpty()) listScope.item { Text("No activity yet", style = MaterialTheme.typography.bodySmall) }
    }
}
