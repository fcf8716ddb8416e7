package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChatLabelDto
import kotlinx.coroutines.launch

@Composable
fun LabelsManageScreen(onBack: () -> Unit) {
    var labels by remember { mutableStateOf<List<ChatLabelDto>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var loadRetryPending by remember { mutableStateOf(false) }
    var showCreate by remember { mutableStateOf(false) }
    var createName by remember { mutableStateOf("") }
    var createColorHex by remember { mutableStateOf(LABEL_COLOR_PALETTE.first()) }
    var createSaving by remember { mutableStateOf(false) }
    var createError by remember { mutableStateOf<String?>(null) }

    var editTarget by remember { mutableStateOf<ChatLabelDto?>(null) }
    var editName by remember { mutableStateOf("") }
    var editColorHex by remember { mutableStateOf(LABEL_COLOR_PALETTE.first()) }
    var editSaving by remember { mutableStateOf(false) }
    var editError by remember { mutableStateOf<String?>(null) }

    var deleteTarget by remember { mutableStateOf<ChatLabelDto?>(null) }
    var deleting by remember { mutableStateOf(false) }
    var deleteError by remember { mutableStateOf<String?>(null) }

    // Remembered so one repository instance survives recomposition.
    val repository = remember { ChatRepository() }
    // Launched work is cancelled when the screen leaves composition, so a request still in flight
    // then never updates this state.
    val scope = rememberCoroutineScope()

    // Matching is on lowercase substrings of the message and checked top-down, so a message naming
    // both a timeout and a 403 reads as a connection problem. A non-blank message that matches
    // nothing is shown as is.
    fun friendlyLabelsError(e: Throwable): String {
        val raw = ApiError.message(e).trim()
        val lowered = raw.lowercase()
        return when {
            "network" in lowered || "unable to resolve" in lowered || "timeout" in lowered ->
                "Couldn’t load labels. Check your connection and retry."
            "403" in lowered || "forbidden" in lowered ->
                "You don’t have access to labels right now."
            "duplicate" in lowered || "already" in lowered ->
                "A label with that name already exists."
            raw.isNotBlank() -> raw
            else -> "Something went wrong. Try again."
        }
    }

    fun friendlyLabelSaveError(e: Throwable): String {
        val raw = ApiError.message(e).trim()
        val lowered = raw.lowercase()
        return when {
            "network" in lowered || "unable to resolve" in lowered || "timeout" in lowered ->
                "Couldn’t save label. Check your connection and retry."
            "403" in lowered || "forbidden" in lowered ->
                "You can’t change labels right now."
            "duplicate" in lowered || "already" in lowered ->
                "A label with that name already exists."
            raw.isNotBlank() -> raw
            else -> "Couldn’t save label. Try again."
        }
    }

    fun friendlyLabelDeleteError(e: Throwable): String {
        val raw = ApiError.message(e).trim()
        val lowered = raw.lowercase()
        return when {
            "network" in lowered || "unable to resolve" in lowered || "timeout" in lowered ->
                "Couldn’t delete label. Check your connection and retry."
            "403" in lowered || "forbidden" in lowered ->
                "You can’t delete this label right now."
            "404" in lowered || "not found" in lowered ->
                "That label was already removed."
            raw.isNotBlank() -> raw
            else -> "Couldn’t delete label. Try again."
        }
    }

    fun refresh() {
        scope.launch {
            loading = true
            // On failure the previous list stays in place, so a failed reload shows the error
            // alongside the last good labels instead of emptying the list.
            runCatching { repository.chatLabels() }
                .onSuccess { list ->
                    labels = list
                    error = null
                    loadRetryPending = false
                }
                .onFailure {
                    error = friendlyLabelsError(it)
                    loadRetryPending = true
                }
            // Runs after either outcome, so the spinner never sticks once the request finishes.
            loading = false
        }
    }

    // Keyed on Unit, so the first load runs once each time the screen enters composition. Later
    // reloads come only from retries or after a successful save or delete.
    LaunchedEffect(Unit) { refresh() }

    val createInputReady = labelNameHasContent(createName)
    // The message always includes the required-name hint. The validation state below shows it only
    // once the name has some content.
    val createValidationMsg = labelFormError(createName, labels, alwaysShowRequiredHint = true)
    val createValidationState = labelFormValidationUiState(
        nameInput = createName,
        existingLabels = labels,
        alwaysShowRequiredHint = createInputReady,
    )
    // Goes to zero or below once the list holds MAX_LABELS or more labels, and then create is
    // blocked whatever the name is.
    val createRemaining = MAX_LABELS - labels.size
    val createHasCapacity = createRemaining > 0
    val createCanSubmit = createHasCapacity && labelFormAllowsSubmit(createValidationState)
    val editInputReady = labelNameHasContent(editName)
    val editValidationMsg = editTarget?.let { target ->
        labelFormError(editName, labels, excludeId = target.id, alwaysShowRequiredHint = true)
    }
    // excludeId keeps the edited label's own current name from counting as a duplicate of itself.
    val editValidationState = labelFormValidationUiState(
        nameInput = editName,
        existingLabels = labels,
        excludeId = editTarget?.id,
        alwaysShowRequiredHint = editInputReady,
    )
    val editCanSubmit = labelFormAllowsSubmit(editValidationState)

    fun closeCreateDialog() {
        showCreate = false
        createName = ""
        createColorHex = LABEL_COLOR_PALETTE.first()
        createError = null
        createSaving = false
    }

    fun closeEditDialog() {
        editTarget = null
        editName = ""
        editColorHex = LABEL_COLOR_PALETTE.first()
        editError = null
        editSaving = false
    }

    fun closeDeleteDialog() {
        deleteTarget = null
        deleteError = null
        deleting = false
    }

    fun submitCreate() {
        // createSaving blocks a second tap while the request is pending. createCanSubmit was
        // computed from the inputs at the last composition.
        if (!createCanSubmit || createSaving) return
        createSaving = true
        createError = null
        scope.launch {
            runCatching {
                repository.createChatLabel(
                    name = createName.trim(),
                    colorHex = createColorHex
                )
            }.onSuccess {
                createSaving = false
                closeCreateDialog()
                // The list is reloaded from the server instead of being patched locally, so it
                // shows exactly what the server stored.
                refresh()
            }.onFailure {
                createSaving = false
                createError = friendlyLabelSaveError(it)
            }
        }
    }

    fun submitEdit() {
        // The target is captured before launching, so the request uses this id even if editTarget
        // changes or is cleared meanwhile.
        val target = editTarget ?: return
        if (!editCanSubmit || editSaving) return
        editSaving = true
        editError = null
        scope.launch {
            runCatching {
                repository.updateChatLabel(
                    labelId = target.id,
                    name = editName.trim(),
                    colorHex = editColorHex,
                )
            }.onSuccess {
                editSaving = false
                closeEditDialog()
                refresh()
            }.onFailure {
                editSaving = false
                editError = friendlyLabelSaveError(it)
            }
        }
    }

    fun submitDelete() {
        val target = deleteTarget ?: return
        // Delete has no validation step. Only an in-flight request blocks it.
        if (deleting) return
        deleting = true
        deleteError = null
        scope.launch {
            runCatching { repository.deleteChatLabel(target.id) }
                .onSuccess {
                    deleting = false
                    closeDeleteDialog()
                    refresh()
                }
                .onFailure {
                    deleting = false
                    deleteError = friendlyLabelDeleteError(it)
                }
        }
    }

}
