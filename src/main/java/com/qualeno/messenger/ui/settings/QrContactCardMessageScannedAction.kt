/*
 * Opens a direct chat with a scanned profile. The action sets the scan busy flag, calls the chat
 * repository in a coroutine, and then either navigates to the conversation or reports the outcome.
 * The busy, info and error values are shared MutableState read by the UI; the message label also
 * switches its text while busy is set.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.UsernameProfileDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts a direct chat with the scanned profile, by username when one is set,
 * otherwise by its id, and opens it once the conversation has a uuid.
 */
internal class QrContactCardMessageScannedAction(
    private val scope: CoroutineScope,
    private val scanBusy: MutableState<Boolean>,
    private val profile: UsernameProfileDto,
    private val chat: ChatRepository,
    private val onOpenChat: (String, String) -> Unit,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>
) : Function0<Unit> {
  override fun invoke() {
    setScanBusy(scanBusy, true)
    scope.launch {
      // runCatching turns both the missing-id case and repository failures into a failed Result,
      // so the busy flag below is still cleared.
      val result: Result<ConversationDto> = runCatching {
        val username: String? = profile.username
        val directUserId: Long? = profile.id
        // A blank username counts as absent, so a profile with username "  " and id 42 starts the
        // chat by peer id 42.
        if (username != null && !username.isBlank()) {
          chat.startDirect(username = username)
        } else {
          if (directUserId == null) {
            throw IllegalStateException("Missing contact id")
          }
          chat.startDirect(peerId = directUserId)
        }
      }
      if (result.isSuccess) {
        val uuid = result.getOrThrow().uuid
        if (!uuid.isNullOrBlank()) {
          // The title falls back from subtitle to name to "Chat". A blank uuid keeps the user on
          // this screen with an info message.
          onOpenChat(uuid, profile.cardSubtitle ?: profile.name ?: "Chat")
        } else {
          setInfo(info, "Chat ready")
        }
      }
      // On success the error state is left as it was, not cleared.
      result.exceptionOrNull()?.let { setError(error, ApiError.message(it)) }
      setScanBusy(scanBusy, false)
    }
  }
}

private fun setScanBusy(scanBusy: MutableState<Boolean>, value: Boolean) { scanBusy.value = value }

private fun setInfo(info: MutableState<String?>, value: String?) { info.value = value }

private fun setError(error: MutableState<String?>, value: String?) { error.value = value }
