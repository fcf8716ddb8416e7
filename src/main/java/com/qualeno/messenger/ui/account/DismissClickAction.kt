package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.SecurityHistoryItemDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class DismissClickAction(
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
        // A row without an id cannot be dismissed, so the click is ignored and no busy marker is
        // set.
        val id = row.id ?: return
        // This is set before launching so the row's label shows busy while the request runs.
        writeDismissBusyId(dismissBusyId, id)
        scope.launch {
            // Failures are caught, and the error becomes the API message plus the first set hint,
            // joined by " · ".
            runCatching { auth.dismissSecurityHistory(id) }
                .onSuccess { _ ->
                    writeItems(
                        items,
                        readItems(items).filter { item -> item.id != id },
                    )
                    // The list is read back after the write, so the flag matches the filtered
                    // rows.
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
            // The busy id is cleared after both success and failure.
            writeDismissBusyId(dismissBusyId, null)
        }
    }
}
