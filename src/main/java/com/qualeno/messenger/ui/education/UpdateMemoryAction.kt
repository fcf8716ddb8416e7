/*
 * Sends the new memory switch value for one session to the repository on a coroutine. On success
 * it loads the returned session into the shared Compose state; a failure only shows the error in a
 * snackbar.
 */
package com.qualeno.messenger.ui.education

import com.qualeno.messenger.data.EducationAiRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.EducationAiContextDto
import com.qualeno.messenger.data.api.EducationAiMemoryDto
import kotlinx.coroutines.launch

internal class UpdateMemoryAction(
  private val scope: kotlinx.coroutines.CoroutineScope,
  private val repository: EducationAiRepository,
  private val sessionUuid: String,
  private val memory: androidx.compose.runtime.MutableState<EducationAiMemoryDto?>,
  private val aiContext: androidx.compose.runtime.MutableState<EducationAiContextDto?>,
  private val notesDraft: androidx.compose.runtime.MutableState<String>,
  private val notesTitle: androidx.compose.runtime.MutableState<String>,
  private val bubbles: androidx.compose.runtime.snapshots.SnapshotStateList<ChatBubble>,
  private val snackbar: androidx.compose.material3.SnackbarHostState,
) : (Boolean) -> Unit {
  override fun invoke(checked: Boolean) {
    scope.launch {
      // Nothing here writes checked into memory directly, so the shown state follows only the
      // session the repository returns; unlike the clear action, there is no busy flag and no
      // success message.
      runCatching { repository.updateMemory(sessionUuid, checked) }.onSuccess {
        applySession(memory, aiContext, notesDraft, notesTitle, bubbles, it.session)
      }.onFailure { snackbar.showSnackbar(ApiError.message(it)) }
    }
  }
}
