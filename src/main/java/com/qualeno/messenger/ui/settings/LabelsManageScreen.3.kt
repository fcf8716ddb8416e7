package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ChatLabelDto
import kotlinx.coroutines.launch

/**
 * The first entry is the default color for new labels.
 */
private val LABEL_COLORS = listOf(
    "#25D366",
    "#128C7E",
    "#34B7F1",
    "#FFB300",
    "#E53935",
    "#8E24AA",
    "#5C6BC0",
    "#00897B",
    "#F4511E",
    "#6D4C41",
)

private fun doDeleteLabel(
    scope: kotlinx.coroutines.CoroutineScope,
    busy: MutableState<Boolean>,
    deleteError: MutableState<String?>,
    repository: ChatRepository,
    deleteLabel: MutableState<ChatLabelDto?>,
    deleteRetryPending: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    labels: MutableState<List<ChatLabelDto>>,
    error: MutableState<String?>,
    loadRetryPending: MutableState<Boolean>,
    dto: ChatLabelDto,
) {
    // A label without an id has never been saved, so there is nothing to delete; this returns
    // before busy is set.
    val id = dto.id ?: return
    busy.value = true
    deleteError.value = null
    scope.launch {
        runCatching { repository.deleteChatLabel(id) }
            .onSuccess {
                deleteLabel.value = null
                deleteError.value = null
                deleteRetryPending.value = false
                refresh(scope, loading, repository, labels, error, loadRetryPending)
            }
            .onFailure {
                // The pending label stays set on failure, so the dialog remains open with the
                // error and can retry.
                deleteError.value = friendlyLabelDeleteError(it)
                deleteRetryPending.value = true
            }
        busy.value = false
    }
}

private fun saveLabel(
    scope: kotlinx.coroutines.CoroutineScope,
    newName: MutableState<String>,
    dialogError: MutableState<String?>,
    busy: MutableState<Boolean>,
    editing: ChatLabelDto?,
    repository: ChatRepository,
    selectedColor: MutableState<String>,
    showCreate: MutableState<Boolean>,
    editLabel: MutableState<ChatLabelDto?>,
    saveRetryPending: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    labels: MutableState<List<ChatLabelDto>>,
    error: MutableState<String?>,
    loadRetryPending: MutableState<Boolean>,
) {
    val name = newName.value.trim()
    // Trimming first means a whitespace-only name is rejected here and never sent.
    if (name.isBlank()) {
        dialogError.value = "Enter a label name."
        return
    }
    busy.value = true
    dialogError.value = null
    scope.launch {
        runCatching {
            // A label without an id is new; otherwise the existing one is updated.
            val id = editing?.id
            if (id == null) {
                repository.createChatLabel(name, selectedColor.value)
            } else {
                repository.updateChatLabel(id, name, selectedColor.value)
            }
        }.onSuccess {
            showCreate.value = false
            editLabel.value = null
            dialogError.value = null
            saveRetryPending.value = false
            newName.value = ""
            // Resets to the default palette entry so the next create dialog starts fresh.
            selectedColor.value = LABEL_COLORS.first()
            refresh(scope, loading, repository, labels, error, loadRetryPending)
        }.onFailure {
            dialogError.value = friendlyLabelSaveError(it)
            saveRetryPending.value = true
        }
        // Runs after either outcome, so the buttons are enabled again whether the save succeeded
        // or failed.
        busy.value = false
    }
}
