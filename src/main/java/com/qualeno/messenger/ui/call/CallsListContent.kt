/*
 * Turns the calls screen's shared state into lazy-list items: invoke receives a LazyListScope and
 * appends items in a fixed order: load error, action error, action info, empty state, then one
 * item per grouped call row. Most constructor arguments are MutableState holders passed straight
 * through to the item builders, so every banner and row reads and writes the same state as the
 * screen. Apart from the two lists, only error, actionError, actionInfo, actionBusyUuid and
 * historyBusy are read here, to decide which items exist.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.CallDto
import kotlinx.coroutines.CoroutineScope

/**
 * Content of the calls [androidx.compose.foundation.lazy.LazyColumn]: the error, action-error and
 * action-info banners, the empty state and one item per grouped call row.
 */
internal class CallsListContent(
    private val filtered: List<CallDto>,
    private val groupedRows: List<CallListRow>,
    private val error: MutableState<String?>,
    private val scope: CoroutineScope,
    private val historyBusy: MutableState<Boolean>,
    private val calls: CallRepository,
    private val history: MutableState<List<CallDto>>,
    private val actionError: MutableState<String?>,
    private val actionRetryCall: MutableState<CallDto?>,
    private val actionRetryKind: MutableState<String?>,
    private val actionInfo: MutableState<String?>,
    private val actionRetryPeerId: MutableState<Long?>,
    private val actionRetryTitle: MutableState<String?>,
    private val onOpenChat: (String, String, String) -> Unit,
    private val actionBusyUuid: MutableState<String?>,
    private val actionBusyKind: MutableState<String?>,
    private val chat: ChatRepository,
    private val callPrefs: SettingsPrefs,
    private val onStartCall: (String, String, String, Long) -> Unit,
    private val pendingStartCall: MutableState<Triple<String, String, Pair<String, Long>>?>,
    private val queryActive: Boolean,
    private val otherFilterHasMatches: Boolean,
    private val onOpenContacts: () -> Unit,
    private val filter: MutableState<CallsFilter>,
    private val searchQuery: MutableState<String>,
    private val showLinkDialog: MutableState<Boolean>,
    private val myUserId: Long?,
) : (LazyListScope) -> Unit {
    /**
     * Each check reads the state values current when the list content is built, so an item appears
     * or disappears only when invoke runs again.
     */
    override operator fun invoke(lazyListScope: LazyListScope) {
        // A non-null error adds one banner item. The builder receives both the current text as
        // error and the holder itself as errorState, alongside history and historyBusy.
        error.value?.let { err ->
            lazyListScope.item {
                CallsErrorItem(
                    error = err,
                    scope = scope,
                    historyBusy = historyBusy,
                    calls = calls,
                    history = history,
                    errorState = error,
                    actionError = actionError,
                )
            }
        }
        // The action error banner is constructed with the retry state and callbacks, then rendered
        // into this item's scope through invoke(this).
        actionError.value?.let { err ->
            lazyListScope.item {
                CallsTabErrorItem(
                    text = err,
                    actionRetryCall = actionRetryCall,
                    actionRetryKind = actionRetryKind,
                    actionError = actionError,
                    actionInfo = actionInfo,
                    actionRetryPeerId = actionRetryPeerId,
                    actionRetryTitle = actionRetryTitle,
                    onOpenChat = onOpenChat,
                    scope = scope,
                    actionBusyUuid = actionBusyUuid,
                    actionBusyKind = actionBusyKind,
                    chat = chat,
                    callPrefs = callPrefs,
                    onStartCall = onStartCall,
                    pendingStartCall = pendingStartCall,
                ).invoke(this)
            }
        }
        // The info banner is only shown while an action is in progress.
        actionInfo.value?.let { info ->
            if (actionBusyUuid.value != null) {
                lazyListScope.item {
                    CallsTabSubtitleItem(text = info).invoke(this)
                }
            }
        }
        // The empty state depends on filtered, not groupedRows, and is skipped while an error is
        // set or historyBusy is true. For example, with filtered empty, error null and historyBusy
        // false, the empty item is added, and any groupedRows are still appended after it.
        if (filtered.isEmpty() && error.value == null && !historyBusy.value) {
            lazyListScope.item {
                with(CallsEmptyStateItem(
                    queryActive = queryActive,
                    otherFilterHasMatches = otherFilterHasMatches,
                    onOpenContacts = onOpenContacts,
                    filter = filter,
                    searchQuery = searchQuery,
                    history = history,
                    showLinkDialog = showLinkDialog,
                )) { Content() }
            }
        }
        // Keys come from CallRowKey, and LazyColumn requires each key to be unique within the
        // list. The position passed to CallListItem is found with groupedRows.indexOf(row), which
        // gives the index of the first equal row. The whole groupedRows list is passed as well.
        lazyListScope.items(
            items = groupedRows,
            key = { row -> CallRowKey(row) },
        ) { row ->
            CallListItem(
                items = groupedRows,
                myUserId = myUserId,
                actionBusyUuid = actionBusyUuid,
                actionBusyKind = actionBusyKind,
                onOpenChat = onOpenChat,
                scope = scope,
                actionError = actionError,
                actionRetryCall = actionRetryCall,
                actionRetryPeerId = actionRetryPeerId,
                actionRetryTitle = actionRetryTitle,
                actionRetryKind = actionRetryKind,
                actionInfo = actionInfo,
                chat = chat,
                callPrefs = callPrefs,
                onStartCall = onStartCall,
                pendingStartCall = pendingStartCall,
            ).invoke(this, groupedRows.indexOf(row))
        }
    }
}
