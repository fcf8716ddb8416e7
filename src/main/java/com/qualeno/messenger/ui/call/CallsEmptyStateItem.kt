/*
 * Renders the empty-state item of the calls list. It reads the current filter, search query and
 * history from shared state, and gives CallsEmptyState callbacks that write back into that same
 * state.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CallDto

internal class CallsEmptyStateItem(
    private val queryActive: Boolean,
    private val otherFilterHasMatches: Boolean,
    private val onOpenContacts: () -> Unit,
    private val filter: MutableState<CallsFilter>,
    private val searchQuery: MutableState<String>,
    private val history: MutableState<List<CallDto>>,
    private val showLinkDialog: MutableState<Boolean>,
) {
    /**
     * As an extension on LazyItemScope, this can only be called inside a lazy list item.
     */
    @Composable
    fun LazyItemScope.Content() {
        // historyEmpty is computed from history at composition time. The callbacks clear the
        // query, reset the filter to All, or open the link dialog.
        CallsEmptyState(
            filter = filter.value,
            queryActive = queryActive,
            query = searchQuery.value,
            historyEmpty = history.value.isEmpty(),
            otherFilterHasMatches = otherFilterHasMatches,
            onClearQuery = { searchQuery.value = "" },
            onResetFilter = { filter.value = CallsFilter.All },
            onOpenContacts = onOpenContacts,
            onOpenLinkDialog = { showLinkDialog.value = true },
        )
    }
}
