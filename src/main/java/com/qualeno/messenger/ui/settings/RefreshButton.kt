/*
 * Draws a text button for a top app bar row whose click goes to a RefreshLabelsAction built from
 * the shared loading, labels, error and retry-pending states. The button is disabled while either
 * loading or busy is true. Its content is a RefreshButtonLabel that reads the same loading state,
 * so the text and the enabled flag change together.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ChatLabelDto
import kotlinx.coroutines.CoroutineScope

/**
 * busy is only read to disable the button and is never passed to the click action.
 */
internal class RefreshButton(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val chat: ChatRepository,
    private val labels: MutableState<List<ChatLabelDto>>,
    private val error: MutableState<String?>,
    private val loadRetryPending: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        topAppBar: RowScope,
    ) {
        run {
            // A fresh action is built on each recomposition, capturing the state holders
            // themselves rather than their current values.
            TextButton(
                onClick = RefreshLabelsAction(
                    scope = scope,
                    loading = loading,
                    chat = chat,
                    labels = labels,
                    error = error,
                    loadRetryPending = loadRetryPending,
                ),
                enabled = !isLoading(loading) && !isBusy(busy),
                content = { RefreshButtonLabel(loading)(this) },
            )
        }
    }
}

/**
 * Reading value during composition makes the caller recompose whenever the state changes.
 */
private fun isLoading(s: MutableState<Boolean>): Boolean = s.value

private fun isBusy(s: MutableState<Boolean>): Boolean = s.value
