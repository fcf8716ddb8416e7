/*
 * Packs everything saveLabel needs into a zero-argument callback: form fields, dialog error, busy
 * flag, edit target, repository, dialog visibility, a save-retry flag and the four list states
 * that refresh uses. editing is a plain value fixed at construction, while the MutableStates are
 * read when the action runs.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ChatLabelDto
import kotlinx.coroutines.CoroutineScope

internal class SaveLabelAction(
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
) : Function0<Unit> {
    override fun invoke() {
        // Arguments are passed by position in saveLabel's order. Several share a type (two String
        // states, two String? states, five Boolean states), so swapping two of them would still
        // compile.
        saveLabel(
            scope,
            newName,
            dialogError,
            busy,
            editing,
            chat,
            selectedColor,
            showCreate,
            editLabel,
            saveRetryPending,
            loading,
            labels,
            error,
            loadRetryPending,
        )
    }
}
