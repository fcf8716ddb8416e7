/*
 * Builds the rows of a lazy chat-lists column from shared Compose state. It adds a refresh row,
 * error and retry rows and a fixed hint, then at most one of these: a loading placeholder, an
 * empty state, or the search field with the matching rows and a footer. The MutableState holders
 * are passed on to the item classes, which read them and can write them.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ChatListDto

import kotlinx.coroutines.CoroutineScope

@Suppress("UnusedReceiverParameter")
internal class ChatListsLazyContent(
    private val filteredLists: List<ChatListDto>,
    private val loading: MutableState<Boolean>,
    private val lists: MutableState<List<ChatListDto>>,
    private val error: MutableState<String?>,
    private val scope: CoroutineScope,
    private val features: FeaturesRepository,
    private val loadRetryPending: MutableState<Boolean>,
    private val createOpen: MutableState<Boolean>,
    private val listSearch: MutableState<String>,
    private val detailUuid: MutableState<String?>,
    private val deleteBusy: MutableState<Boolean>,
    private val deleteList: MutableState<ChatListDto?>,
) : Function1<LazyListScope, Unit> {
    /**
     * Runs with the LazyListScope when the column builds its items, so the order of the item calls
     * here is the order shown on screen.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        val loadingLocal = chatListsLoading(loading)
        val listsLocal = chatListsLists(lists)
        // The refresh row appears only over lists already loaded; a first load with nothing to
        // show gets the loading placeholder further down instead.
        if (loadingLocal && listsLocal.isNotEmpty()) {
            lazyColumn.item { ChatListsRefreshingItem() }
        }

        chatListsError(error)?.let { err ->
            lazyColumn.item { ChatListsErrorItem(err, loading, error, scope, features, lists, loadRetryPending)(this) }
        }

        // Retry buttons need no current error and a pending retry, and they stay hidden while
        // loading is true.
        if (chatListsError(error) == null && chatListsLoadRetryPending(loadRetryPending)) {
            if (!chatListsLoading(loading)) {
                lazyColumn.item { RetryButtonsItem(loadRetryPending, scope, loading, features, lists, error) }
            }
        }

        lazyColumn.item { ChatListsHintItem() }

        val finalLists = chatListsLists(lists)
        val finalLoading = chatListsLoading(loading)
        val finalError = chatListsError(error)
        // If loading, empty lists and an error all hold at once, none of these branches matches,
        // so only the error row and the hint show.
        if (finalLoading && finalLists.isEmpty() && finalError == null) {
            lazyColumn.item { ChatListsLoadingItem() }
        } else if (!finalLoading && finalLists.isEmpty()) {
            lazyColumn.item { EmptyListsItem(error, createOpen, scope, loading, features, lists, loadRetryPending) }
        } else if (finalLists.isNotEmpty()) {
            lazyColumn.item { ChatListsSearchItem(listSearch) }
            // filteredLists comes from the caller already narrowed by the search, so non-empty
            // lists with no match show the no-results row instead.
            if (filteredLists.isEmpty()) {
                lazyColumn.item { ChatListsNoResultsItem(listSearch) }
            } else {
                lazyColumn.items(
                    items = filteredLists,
                    key = ::ChatListItemKey,
                ) { l ->
                    ChatListItemContent(listOf(l), detailUuid, deleteBusy, deleteList)(this, 0)
                }
                // The footer is added only after at least one matching row.
                lazyColumn.item { ChatListsFooterItem() }
            }
        }
    }
}
