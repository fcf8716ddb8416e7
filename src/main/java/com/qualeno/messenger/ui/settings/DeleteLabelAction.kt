/*
 * Binds a single label to the scope, the repository and the shared states, so a delete trigger
 * becomes a no-argument function value that a UI element can hold.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ChatLabelDto
import kotlinx.coroutines.CoroutineScope

internal class DeleteLabelAction(
    private val label: ChatLabelDto,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val deleteError: MutableState<String?>,
    private val chat: ChatRepository,
    private val deleteLabel: MutableState<ChatLabelDto?>,
    private val deleteRetryPending: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val labels: MutableState<List<ChatLabelDto>>,
    private val error: MutableState<String?>,
    private val loadRetryPending: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Each call hands the same captured references to doDeleteLabel, with the label last. Calling
     * it again reuses the same label and states; it does not take a fresh copy of them.
     */
    override fun invoke() =
        doDeleteLabel(
            scope,
            busy,
            deleteError,
            chat,
            deleteLabel,
            deleteRetryPending,
            loading,
            labels,
            error,
            loadRetryPending,
            label,
        )
}
