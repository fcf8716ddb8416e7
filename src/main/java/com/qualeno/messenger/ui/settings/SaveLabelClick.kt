/*
 * Wraps a save into a no-argument click callback. It holds the screen's state holders and forwards
 * every one of them to saveLabel on each click. editing is a plain value fixed when this object is
 * built, while the MutableState holders can be read for their current values when saveLabel runs.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ChatLabelDto
import kotlinx.coroutines.CoroutineScope

/** Saves the label being created or edited. */
internal class SaveLabelClick(
    private val scope: CoroutineScope,
    private val newName: MutableState<String>,
    private val dialogError: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val editing: ChatLabelDto?,
    private val chat: ChatRepository,
    private val selectedColor: MutableState<String>,
    private val showCreate: MutableState<Boolean>,
    private val editLabel: MutableState<ChatLabelDto?>,
    private val saveRetryPending: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val labels: MutableState<List<ChatLabelDto>>,
    private val error: MutableState<String?>,
    private val loadRetryPending: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The arguments are passed by name, so their order here does not have to match saveLabel's
        // parameter order.
        saveLabel(
            scope = scope,
            newName = newName,
            dialogError = dialogError,
            busy = busy,
            editing = editing,
            chat = chat,
            selectedColor = selectedColor,
            showCreate = showCreate,
            editLabel = editLabel,
            saveRetryPending = saveRetryPending,
            loading = loading,
            labels = labels,
            error = error,
            loadRetryPending = loadRetryPending,
        )
    }
}
