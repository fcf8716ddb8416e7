/*
 * Clears the AI context of one education session through the repository on a coroutine. On success
 * it loads the returned session into the shared Compose state and confirms with a snackbar; on
 * failure it shows the error message. A busy flag is held while this runs.
 */
package com.qualeno.messenger.ui.education

import com.qualeno.messenger.data.EducationAiRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.EducationAiContextDto
import com.qualeno.messenger.data.api.EducationAiMemoryDto
import kotlinx.coroutines.launch

internal class ClearContextAction(
  private val scope: kotlinx.coroutines.CoroutineScope,
  private val busy: androidx.compose.runtime.MutableState<Boolean>,
  private val repository: EducationAiRepository,
  private val sessionUuid: String,
  private val snackbar: androidx.compose.material3.SnackbarHostState,
  private val memory: androidx.compose.runtime.MutableState<EducationAiMemoryDto?>,
  private val aiContext: androidx.compose.runtime.MutableState<EducationAiContextDto?>,
  private val notesDraft: androidx.compose.runtime.MutableState<String>,
  private val notesTitle: androidx.compose.runtime.MutableState<String>,
  private val bubbles: androidx.compose.runtime.snapshots.SnapshotStateList<ChatBubble>,
) : () -> Unit {
  override fun invoke() {
    // Set before launching so the flag is already true when invoke returns, and cleared only after
    // either branch has finished.
    busy.value = true
    scope.launch {
      runCatching { repository.clearContext(sessionUuid) }
        .onSuccess { r ->
          applySession(
            memory,
            aiContext,
            notesDraft,
            notesTitle,
            bubbles,
            r.session,
          )
          snackbar.showSnackbar("Notes cleared")
        }
        .onFailure { e -> snackbar.showSnackbar(ApiError.message(e)) }
      // showSnackbar suspends until the message is dismissed, so busy stays true while the
      // snackbar is on screen.
      busy.value = false
    }
  }
}
