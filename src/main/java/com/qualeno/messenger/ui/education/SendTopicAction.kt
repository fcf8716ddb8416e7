/*
 * Builds a handler that sends the trimmed topic draft to the server as a new memory topic. On
 * success it loads the returned session into the screen's state, and on failure it shows the error
 * in a snackbar.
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

internal fun sendTopicAction(
    scope: CoroutineScope,
    topicDraft: MutableState<String>,
    educationAi: EducationAiRepository,
    sessionUuid: String,
    memory: MutableState<EducationAiMemoryDto?>,
    aiContext: MutableState<EducationAiContextDto?>,
    notesDraft: MutableState<String>,
    notesTitle: MutableState<String>,
    bubbles: SnapshotStateList<ChatBubble>,
    snackbar: SnackbarHostState,
): () -> Unit = {
    val t = topicDraft.value.trim()
    if (t.isNotEmpty()) {
        // The field empties at once, before the request runs, and a failed request does not put
        // the text back.
        topicDraft.value = ""
        scope.launch {
            // Example: a draft of "  fractions " is sent as addTopic = "fractions", and a draft of
            // only spaces sends nothing.
            runCatching { educationAi.updateMemory(sessionUuid, addTopic = t) }
                .onSuccess {
                    // Unlike clearing memory, a success shows no snackbar.
                    applySession(memory, aiContext, notesDraft, notesTitle, bubbles, it.session)
                }
                .onFailure { snackbar.showSnackbar(ApiError.message(it)) }
        }
    }
}
