package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.MediaGallerySaver
import com.qualeno.messenger.data.SavedMediaKind
import com.qualeno.messenger.data.api.MessageDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Send helpers for stickers and GIFs, polls and events: each one updates some UI state,
// then launches the send on a coroutine scope and reports the outcome back on the main
// dispatcher.
private fun sendRemoteStickerOrGif(
    replyToDto: MessageDto?,
    scope: kotlinx.coroutines.CoroutineScope,
    showStickerPanel: androidx.compose.runtime.MutableState<Boolean>,
    showGifPanel: androidx.compose.runtime.MutableState<Boolean>,
    showAttachMenu: androidx.compose.runtime.MutableState<Boolean>,
    softTip: androidx.compose.runtime.MutableState<String>,
    context: android.content.Context,
    onError: (String) -> Unit,
    repo: ChatRepository,
    uuid: String,
    onSent: () -> Unit,
    url: String,
    animated: Boolean,
) {
    // Panels close and the tip shows before any network work, so the UI responds at once.
    showStickerPanel.value = false
    showGifPanel.value = false
    showAttachMenu.value = false
    softTip.value = "Sending…"
    // A blank reply uuid is sent as no reply at all.
    val replyTo = replyToDto?.uuid?.takeUnless { it.isBlank() }
    // Animated items, or any URL pointing at a .gif, are sent as GIFs; the rest as sticker images.
    val isGif = animated || url.contains(".gif", ignoreCase = true)
    scope.launch(Dispatchers.IO) {
        val file = MediaGallerySaver.cacheForPlayback(
            context,
            url,
            if (isGif) "clip.gif" else "sticker.webp",
            SavedMediaKind.Image,
        )
        // With no cached file there is nothing to upload, so the repository is never called.
        if (file == null) {
            withContext(Dispatchers.Main) { reportMissingFile(onError, softTip) }
            return@launch
        }
        runCatching {
            if (isGif) repo.sendGif(uuid, file, replyTo)
            else repo.sendStickerImage(uuid, file, replyTo, false)
        }.onSuccess {
            // Callbacks hop to Main because they write Compose state.
            withContext(Dispatchers.Main) { onStickerSent(onSent, softTip) }
        }.onFailure { e ->
            withContext(Dispatchers.Main) { reportSendError(onError, e, softTip) }
        }
    }
}
internal fun sendPollNow(
    onError: (String) -> Unit,
    scope: kotlinx.coroutines.CoroutineScope,
    pollQuestion: androidx.compose.runtime.MutableState<String>,
    pollOptA: androidx.compose.runtime.MutableState<String>,
    pollOptB: androidx.compose.runtime.MutableState<String>,
    showPollPanel: androidx.compose.runtime.MutableState<Boolean>,
    showAttachMenu: androidx.compose.runtime.MutableState<Boolean>,
    repo: ChatRepository,
    uuid: String,
    onSent: () -> Unit,
) {
    val q = pollQuestion.value.trim()
    // Options are trimmed and blanks dropped, so both A and B must hold text: "Yes" and "  " leave
    // one option and fail the check below.
    val opts = listOf(pollOptA.value, pollOptB.value).map { it.trim() }.filter { it.isNotEmpty() }
    // Validation runs before the panels close, so on error the poll panel stays open with its
    // inputs intact.
    if (q.isEmpty() || opts.size < 2) {
        onError("Poll needs a question and two options")
        return
    }
    showPollPanel.value = false
    showAttachMenu.value = false
    scope.launch(Dispatchers.IO) {
        runCatching { repo.sendPoll(uuid, q, opts) }
            .onSuccess { withContext(Dispatchers.Main) { onPollSent(onSent, pollQuestion, pollOptA, pollOptB) } }
            .onFailure { e ->
                withContext(Dispatchers.Main) { reportPollError(onError, e) }
            }
    }
}

private fun sendEventAt(
    title: String,
    scope: kotlinx.coroutines.CoroutineScope,
    showEventPanel: androidx.compose.runtime.MutableState<Boolean>,
    showAttachMenu: androidx.compose.runtime.MutableState<Boolean>,
    repo: ChatRepository,
    uuid: String,
    onSent: () -> Unit,
    onError: (String) -> Unit,
    iso: String,
    label: String,
) {
    showEventPanel.value = false
    showAttachMenu.value = false
    // A blank title falls back to the label, then to "Event": title " " with label "Fri 7pm" gives
    // "Fri 7pm". The label is still sent unchanged.
    val t = title.trim().ifBlank { label.ifBlank { "Event" } }
    scope.launch(Dispatchers.IO) {
        runCatching { repo.sendEvent(uuid, t, label, iso) }
            .onSuccess { withContext(Dispatchers.Main) { handleEventSent(onSent) } }
            .onFailure { e ->
                withContext(Dispatchers.Main) { reportEventError(onError, e) }
            }
    }
}
