/*
 * Builds the rows of the starred messages lazy column from state holders that the caller owns. An
 * instance is passed where a LazyListScope content lambda is expected, and invoke adds the rows.
 * Each row composable gets the same state holders, coroutine scope and repository, so rows read
 * and write the shared loading, error, items and retry flags instead of keeping their own copies.
 * The conditions that pick rows are checked once per invoke call, so the rows added match the
 * state at that moment.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.StarredItemDto
import kotlinx.coroutines.CoroutineScope

// Fills the starred messages list: header rows, status and retry rows, then one row per filtered item.
internal class StarredMessagesLazyListContent(
    private val filtered: List<StarredItemDto>,
    private val conversationUuid: String,
    private val search: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val items: MutableState<List<StarredItemDto>>,
    private val filter: MutableState<StarredFilter>,
    private val error: MutableState<String?>,
    private val scope: CoroutineScope,
    private val features: FeaturesRepository,
    private val loadRetryPending: MutableState<Boolean>,
    private val toggleError: MutableState<String?>,
    private val unstarringUuid: MutableState<String?>,
    private val toggleRetryUuid: MutableState<String?>,
    private val banner: MutableState<String?>,
    private val scoped: List<StarredItemDto>,
    private val onOpenChat: (String, String, String?, String?) -> Unit,
) : Function1<LazyListScope, Unit> {
    /**
     * The four header rows are always added first and in this order; every later row depends on
     * state.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            StarredHintItem(conversationUuid = conversationUuid)
        }
        lazyColumn.item {
            StarredHintContent()
        }
        lazyColumn.item {
            SearchFieldItem(search, loading, items, filter)
        }
        lazyColumn.item {
            StarredFilterContent(filter, loading, items)
        }
        // Shows the refreshing banner only when a load runs while items are already shown; a first
        // load with no items and no error gets the empty placeholder below instead.
        if (readLoading(loading) && readItems(items).isNotEmpty()) {
            lazyColumn.item {
                StarredRefreshingBannerContent()
            }
        }
        val errMsg = readError(error)
        if (errMsg != null) {
            lazyColumn.item {
                StarredMessagesHeaderContent(errMsg, loading, error, scope, features, conversationUuid, items, loadRetryPending)
            }
        }
        // This retry banner excludes the error header: it needs no error, a pending retry and no
        // load in progress.
        if (readError(error) == null && readLoadRetryPending(loadRetryPending) && !readLoading(loading)) {
            lazyColumn.item {
                StarredRetryBanner(loadRetryPending, scope, loading, features, conversationUuid, items, error).apply { invoke() }
            }
        }
        val toggleErr = readToggleError(toggleError)
        if (toggleErr != null) {
            lazyColumn.item {
                StarredMessagesItemContent(toggleErr, unstarringUuid, toggleError, toggleRetryUuid, scope, features, items, banner)
            }
        }
        // Offers the toggle retry only when there is no toggle error and no unstar is running; for
        // example, toggleRetryUuid is set while unstarringUuid is null.
        if (readToggleError(toggleError) == null && readToggleRetryUuid(toggleRetryUuid) != null && readUnstarringUuid(unstarringUuid) == null) {
            lazyColumn.item {
                StarredToggleRetryContent(toggleRetryUuid, scope, unstarringUuid, toggleError, features, items, banner)
            }
        }
        if (readLoading(loading) && readItems(items).isEmpty() && readError(error) == null) {
            lazyColumn.item {
                StarredEmptyContent(conversationUuid = conversationUuid, filter = filter)
            }
        }
        // filtered comes from the constructor, but loading is read from state when this runs.
        if (!readLoading(loading) && filtered.isEmpty()) {
            lazyColumn.item {
                StarredEmptyStateItem(scoped, error, filter, search, scope, loading, features, conversationUuid, items, loadRetryPending)(this)
            }
        }
        // Keys from starredItemKey let Compose keep each row's state when items are added, removed
        // or reordered.
        lazyColumn.itemsIndexed(filtered, key = ::starredItemKey) { _, item ->
            StarredItemContent(item, conversationUuid, unstarringUuid, onOpenChat, banner, toggleError, scope, features, items, toggleRetryUuid)
        }
    }
}
