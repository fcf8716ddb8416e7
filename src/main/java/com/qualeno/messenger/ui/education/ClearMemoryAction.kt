/*
 * Builds a click handler that clears a session's stored memory in a coroutine. It then loads the
 * session the server returns into the screen's state and reports the result in a snackbar.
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

internal fun clearMemoryAction(
    scope: CoroutineScope,
    educationAi: EducationAiRepository,
    sessionUuid: String,
    snackbar: SnackbarHostState,
    memory: MutableState<EducationAiMemoryDto?>,
    aiContext: MutableState<EducationAiContextDto?>,
    notesDraft: MutableState<String>,
    notesTitle: MutableState<String>,
    bubbles: SnapshotStateList<ChatBubble>,
): () -> Unit = {
    scope.launch {
        // runCatching turns any thrown error into a failure result, so the coroutine doesn't crash
        // and the user sees ApiError's message.
        runCatching { educationAi.clearMemory(sessionUuid) }
            .onSuccess {
                // State is refreshed from the session the server returns, not reset locally.
                applySession(memory, aiContext, notesDraft, notesTitle, bubbles, it.session)
                // This runs after the state is applied.
                snackbar.showSnackbar("Memory cleared")
            }
            .onFailure { snackbar.showSnackbar(ApiError.message(it)) }
    }
}
