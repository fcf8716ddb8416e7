/*
 * Click handler that dismisses one security history row through AuthRepository inside a coroutine.
 * It marks the row busy by storing its id in dismissBusyId, which is the value DismissButtonLabel
 * compares against. On success it removes the row from items and recomputes historyEmpty. On
 * failure it writes a combined message to error.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.SecurityHistoryItemDto
import com.qualeno.messenger.ui.features.writeError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DismissClickAction(
    private val row: SecurityHistoryItemDto,
    private val scope: CoroutineScope,
    private val dismissBusyId: MutableState<Long?>,
    private val auth: AuthRepository,
    private val items: MutableState<List<SecurityHistoryItemDto>>,
    private val historyEmpty: MutableState<Boolean>,
    private val dismissRetryHint: MutableState<String?>,
    private val dismissErrorHint: MutableState<String?>,
    private val retryHint: MutableState<String?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A row without an id cannot be dismissed, so the click does nothing and sets no busy
        // state.
        val id = row.id ?: return
        writeDismissBusyId(dismissBusyId, id)
        scope.launch {
            // runCatching routes any thrown exception to onFailure. There the first non-null of
            // the three hints is joined to whatever ApiError.message yields, separated by " · ",
            // with nulls dropped; e.g. "Timeout" plus "Try again" gives "Timeout · Try again".
            runCatching { auth.dismissSecurityHistory(id) }
                .onSuccess { _ ->
                    writeItems(
                        items,
                        readItems(items).filter { item -> item.id != id },
                    )
                    // Reads items after the write, so the flag matches the filtered list;
                    // dismissing the only row leaves an empty list and sets true.
                    writeHistoryEmpty(historyEmpty, readItems(items).isEmpty())
                }
                .onFailure { ex ->
                    writeError(
                        error,
                        listOfNotNull(
                            ApiError.message(ex),
                            readDismissRetryHint(dismissRetryHint)
                                ?: readDismissErrorHint(dismissErrorHint) ?: readRetryHint(retryHint),
                        ).joinToString(" · "),
                    )
                }
            // Runs after either branch, so the label stops showing the busy hint whatever the
            // outcome.
            writeDismissBusyId(dismissBusyId, null)
        }
    }
}

private fun writeDismissBusyId(state: MutableState<Long?>, value: Long?) { state.value = value }

private fun readItems(items: MutableState<List<SecurityHistoryItemDto>>): List<SecurityHistoryItemDto> = items.value

private fun writeItems(items: MutableState<List<SecurityHistoryItemDto>>, value: List<SecurityHistoryItemDto>) { items.value = value }

private fun writeHistoryEmpty(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readDismissRetryHint(state: MutableState<String?>): String? = state.value

private fun readDismissErrorHint(state: MutableState<String?>): String? = state.value

private fun readRetryHint(state: MutableState<String?>): String? = state.value
