/*
 * Sends the trimmed notes draft and an optional title to the repository as context for the
 * session, then applies the returned session to the shared Compose state, shows a confirmation and
 * fills in a follow-up prompt. The busy flag is set before the coroutine starts and cleared after
 * either outcome. On failure, no state other than busy is changed, and the ApiError text is shown.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.qualeno.messenger.data.EducationAiRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.EducationAiContextDto
import com.qualeno.messenger.data.api.EducationAiMemoryDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AttachNotesAction(
    private val scope: CoroutineScope,
    private val notesDraft: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val repository: EducationAiRepository,
    private val sessionUuid: String,
    private val notesTitle: MutableState<String>,
    private val snackbar: SnackbarHostState,
    private val memory: MutableState<EducationAiMemoryDto?>,
    private val aiContext: MutableState<EducationAiContextDto?>,
    private val bubbles: SnapshotStateList<ChatBubble>,
    private val prompt: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val text = readNotesDraft(notesDraft).trim()
        // A blank or whitespace-only draft returns here before busy is set, so no request is made.
        if (text.isEmpty()) return
        writeBusy(busy, true)
        scope.launch {
            // runCatching turns any exception from updateContext into a Result, so the code below
            // still runs and clears busy.
            val resultRes = runCatching {
                repository.updateContext(
                    sessionUuid,
                    text,
                    title = readNotesTitle(notesTitle).trim().ifBlank { null },
                )
            }
            // The returned session is passed to applySession together with every piece of state it
            // may update.
            resultRes.onSuccess { result ->
                applySession(
                    memory = memory,
                    aiContext = aiContext,
                    notesDraft = notesDraft,
                    notesTitle = notesTitle,
                    bubbles = bubbles,
                    session = result.session,
                )
                // showSnackbar suspends until the snackbar is dismissed, so the prompt is filled
                // in only after that.
                snackbar.showSnackbar("Notes attached")
                writePrompt(prompt, "Summarize the attached notes in simple points")
            }
            resultRes.onFailure { snackbar.showSnackbar(ApiError.message(it)) }
            // This is reached after either branch, so busy also returns to false on failure, once
            // the snackbar closes.
            writeBusy(busy, false)
        }
    }

}

/**
 * These are small accessors for the MutableState values that invoke reads and writes.
 */
private fun readNotesDraft(s: MutableState<String>): String = s.value

private fun readNotesTitle(s: MutableState<String>): String = s.value

private fun writeBusy(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun writePrompt(s: MutableState<String>, v: String) { s.value = v }
