/*
 * Builds the rows of the security history list as a callable that takes a LazyListScope. The rows
 * come in this order: a loading row, an error row, notes, a sessions header with its session rows,
 * then a history header with its history rows. Every flag, hint and list is a MutableState shared
 * with the child row builders, which receive the same holders. Because invoke reads loading,
 * error, sessions, historyEmpty and items, the set of rows depends on those values each time the
 * list content is built.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.SecurityHistoryItemDto
import com.qualeno.messenger.data.api.SecuritySessionDto
import kotlinx.coroutines.CoroutineScope

/** LazyColumn content of the security history screen: status items, active sessions and history events. */
internal class SecurityHistoryContent(
    private val loading: MutableState<Boolean>,
    private val loadBusyHint: MutableState<String?>,
    private val error: MutableState<String?>,
    private val retryHint: MutableState<String?>,
    private val errorHint: MutableState<String?>,
    private val scope: CoroutineScope,
    private val auth: AuthRepository,
    private val items: MutableState<List<SecurityHistoryItemDto>>,
    private val historyEmpty: MutableState<Boolean>,
    private val emptyHint: MutableState<String?>,
    private val pushHonesty: MutableState<String?>,
    private val dismissHint: MutableState<String?>,
    private val dismissBusyHint: MutableState<String?>,
    private val safetyCenterHint: MutableState<String?>,
    private val metaHonesty: MutableState<String?>,
    private val dismissErrorHint: MutableState<String?>,
    private val dismissRetryHint: MutableState<String?>,
    private val errorDismissHint: MutableState<String?>,
    private val syncSuccessHonesty: MutableState<String?>,
    private val metaEnforceHonesty: MutableState<String?>,
    private val sessions: MutableState<List<SecuritySessionDto>>,
    private val sessionsEmptyHint: MutableState<String?>,
    private val sessionsHint: MutableState<String?>,
    private val revokeHint: MutableState<String?>,
    private val busyId: MutableState<Long?>,
    private val dismissBusyId: MutableState<Long?>,
) : (LazyListScope) -> Unit {
    /**
     * The class implements the (LazyListScope) -> Unit function type, so an instance can be passed
     * straight in as LazyColumn content; the order of the item calls below is the order of the
     * rows.
     */
    override fun invoke(lazyListScope: LazyListScope) = with(lazyListScope) {
        if (loading.value) {
            item {
                LoadBusyHintItem(loadBusyHint)
            }
        }
        // The message is captured as err when the list is built, and the child also receives the
        // error state itself plus the loading, list and sessions holders it may update.
        error.value?.let { err ->
            item {
                SecurityHistoryErrorItemContent(
                    err,
                    retryHint,
                    errorHint,
                    scope,
                    loading,
                    error,
                    auth,
                    items,
                    historyEmpty,
                    emptyHint,
                    pushHonesty,
                    dismissHint,
                    loadBusyHint,
                    dismissBusyHint,
                    safetyCenterHint,
                    metaHonesty,
                    dismissErrorHint,
                    dismissRetryHint,
                    errorDismissHint,
                    syncSuccessHonesty,
                    metaEnforceHonesty,
                    sessions,
                    sessionsEmptyHint,
                    sessionsHint,
                    revokeHint,
                    busyId
                ).invoke(this)
            }
        }
        item {
            SecurityHistoryNotesItemContent(metaHonesty, safetyCenterHint, metaEnforceHonesty, syncSuccessHonesty).invoke(this)
        }
        item {
            SecuritySessionsHeaderItemContent(sessionsHint, revokeHint).invoke(this)
        }
        // The empty-sessions hint also requires that loading has finished, so an empty list during
        // a fetch shows only the busy row rather than an empty message.
        if (!loading.value && sessions.value.isEmpty()) {
            item {
                SessionsEmptyHintItem(sessionsEmptyHint).invoke(this)
            }
        }
        // Each session row wraps its single session in a one-element list and invokes the child
        // with index 0. The child therefore sees only this session, and it shares busyId with the
        // error row.
        items(
            items = sessions.value,
            key = SessionIdKey
        ) { s ->
            SecurityHistoryItemContent(
                listOf(s),
                busyId,
                loading,
                scope,
                auth,
                error,
                items,
                historyEmpty,
                emptyHint,
                pushHonesty,
                dismissHint,
                errorHint,
                loadBusyHint,
                dismissBusyHint,
                safetyCenterHint,
                metaHonesty,
                retryHint,
                dismissErrorHint,
                dismissRetryHint,
                errorDismissHint,
                syncSuccessHonesty,
                metaEnforceHonesty,
                sessions,
                sessionsEmptyHint,
                sessionsHint,
                revokeHint
            ).invoke(this, 0)
        }
        item {
            SecurityHistoryHeaderItem(pushHonesty, dismissHint)
        }
        // The empty-history hint is driven by the separate historyEmpty flag rather than by
        // items.value being empty. It is suppressed while loading or while an error is shown, so a
        // failed load is not presented as an empty history.
        if (!loading.value && historyEmpty.value && error.value == null) {
            item {
                EmptyHintItem(emptyHint)
            }
        }
        // The key uses the id when present, for example id 42 gives "history-42", and falls back
        // to hashCode when id is null. The "history-" prefix keeps these keys apart from the
        // session keys in the same list. History rows track dismissal through dismissBusyId rather
        // than busyId.
        items(
            items = items.value,
            key = { h -> "history-${h.id ?: h.hashCode()}" }
        ) { h ->
            HistoryItem(
                listOf(h),
                dismissBusyId,
                loading,
                scope,
                auth,
                items,
                historyEmpty,
                dismissRetryHint,
                dismissErrorHint,
                retryHint,
                error,
                dismissBusyHint
            ).invoke(this, 0)
        }
    }
}
