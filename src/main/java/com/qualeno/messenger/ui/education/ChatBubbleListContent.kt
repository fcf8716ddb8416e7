/*
 * Supplies the body of a lazy column for the tutor chat as a function object, so a caller can pass
 * an instance wherever a LazyListScope content lambda is expected. The constructor holds the
 * bubble list, the session id, a coroutine scope, the repository and the shared mutable memory,
 * context, notes and snackbar state. Every rating action forwards all of these unchanged to
 * rateBubble, along with the bubble's position.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.qualeno.messenger.data.EducationAiRepository
import com.qualeno.messenger.data.api.EducationAiContextDto
import com.qualeno.messenger.data.api.EducationAiMemoryDto
import kotlinx.coroutines.CoroutineScope

/**
 * Lazy list content for the tutor chat: one [TutorBubble] per bubble, each with
 * thumbs-up / thumbs-down actions that rate the bubble at its index.
 */
internal class ChatBubbleListContent(
    private val bubbles: SnapshotStateList<ChatBubble>,
    private val displayTitle: String,
    private val sessionUuid: String,
    private val scope: CoroutineScope,
    private val educationAi: EducationAiRepository,
    private val memory: MutableState<EducationAiMemoryDto?>,
    private val aiContext: MutableState<EducationAiContextDto?>,
    private val notesDraft: MutableState<String>,
    private val notesTitle: MutableState<String>,
    private val snackbar: SnackbarHostState,
) : (LazyListScope) -> Unit {
    /**
     * The item count is read from the snapshot list each time this runs. Rows therefore match the
     * list's size at that moment, and item keys come from bubbleKey over the same list.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        // Each row captures its own idx, so a rating goes to the position the row was composed at.
        // For example, with three bubbles, thumbs-down on the last one calls rateBubble with index
        // = 2 and rating = -1.
        lazyColumn.items(
            count = bubbles.size,
            key = bubbleKey(bubbles),
        ) { idx ->
            TutorBubble(
                item = bubbles[idx],
                displayTitle,
                onThumbUp = {
                    rateBubble(
                        bubbles = bubbles,
                        sessionUuid = sessionUuid,
                        scope = scope,
                        educationAi = educationAi,
                        memory = memory,
                        aiContext = aiContext,
                        notesDraft = notesDraft,
                        notesTitle = notesTitle,
                        snackbar = snackbar,
                        index = idx,
                        rating = 1,
                    )
                },
                onThumbDown = {
                    rateBubble(
                        bubbles = bubbles,
                        sessionUuid = sessionUuid,
                        scope = scope,
                        educationAi = educationAi,
                        memory = memory,
                        aiContext = aiContext,
                        notesDraft = notesDraft,
                        notesTitle = notesTitle,
                        snackbar = snackbar,
                        index = idx,
                        rating = -1,
                    )
                },
            )
        }
    }
}
