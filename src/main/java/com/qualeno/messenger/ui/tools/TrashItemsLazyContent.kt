/*
 * Fills a lazy list with one row per trash item, each drawn by TrashItemContent, and adds one text
 * row when trash is empty. It passes the API, scope, context and every screen state on to each
 * row's TrashItemContent.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text

import com.qualeno.messenger.data.api.ActivityHubPlanDto
import com.qualeno.messenger.data.api.ActivityHubStatusResponse
import com.qualeno.messenger.data.api.ActivityHubTimelineItemDto
import com.qualeno.messenger.data.api.ActivityHubTrashItemDto
import com.qualeno.messenger.data.api.MessengerApi

internal class TrashItemsLazyContent(
    private val trashState: androidx.compose.runtime.MutableState<List<ActivityHubTrashItemDto>>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val api: MessengerApi,
    private val infoState: androidx.compose.runtime.MutableState<String?>,
    private val errorState: androidx.compose.runtime.MutableState<String?>,
    private val loadingState: androidx.compose.runtime.MutableState<Boolean>,
    private val context: android.content.Context,
    private val statusState: androidx.compose.runtime.MutableState<ActivityHubStatusResponse?>,
    private val plansState: androidx.compose.runtime.MutableState<List<ActivityHubPlanDto>>,
    private val tabState: androidx.compose.runtime.MutableState<String>,
    private val timelineState: androidx.compose.runtime.MutableState<List<ActivityHubTimelineItemDto>>,
    private val exportInfoState: androidx.compose.runtime.MutableState<String?>,
) : Function1<LazyListScope, Unit> {
    /**
     * Sizes the list from trashState.value on each call, so a new list in the state changes the
     * row count the next time this content is built.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(
            count = trashState.value.size,
            itemContent = { TrashItemContent(trashState.value, scope, api, infoState, errorState, loadingState, context, statusState, plansState, tabState, timelineState, trashState, exportInfoState)(this, it) }
        )
        // Placeholder row shown when the trash is empty
        if (trashState.value.isEmpty()) {
            lazyColumn.item {
                Text("Korzina puma", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
