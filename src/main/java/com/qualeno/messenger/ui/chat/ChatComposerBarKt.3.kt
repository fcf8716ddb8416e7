package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.LocalSentMediaCache
import com.qualeno.messenger.data.LocationHelper
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.UriFileHelper
import com.qualeno.messenger.data.VoiceNoteRecorder
import com.qualeno.messenger.data.api.MessageDto
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun stopVoiceAndSend(
    recorder: VoiceNoteRecorder,
    isGroup: Boolean,
    clearKey: String?,
    peerPublicKeySpkiB64: String?,
    peerUserId: Long?,
    scope: CoroutineScope,
    recording: MutableState<Boolean>,
    softTip: MutableState<String>,
    voiceBusy: MutableState<Boolean>,
    viewOnceVoice: MutableState<Boolean>,
    replyTo: MessageDto?,
    appContext: Context,
    outbox: MessageOutbox?,
    conversationUuid: String,
    isOnline: Boolean,
    onSentOfflineQueued: () -> Unit,
    onSendError: ((String) -> Unit)?,
    onSent: () -> Unit,
) {
    if (!recording.value) return
    // Cleared before stop() so a second call, such as release after cancel, returns at the guard
    // above.
    recording.value = false
    val result = recorder.stop()
    // Null means nothing to send. voiceBusy stays false and only the tip changes.
    if (result == null) {
        softTip.value = "Hold a bit longer to record"
        return
    }
    voiceBusy.value = true
    val viewOnce = viewOnceVoice.value
    // View-once applies to this note only; the next recording starts with it off.
    viewOnceVoice.value = false
    // Only direct chats with a non-blank clear key and peer key are encrypted; groups always go in
    // clear.
    val canE2ee =
        !isGroup && !clearKey.isNullOrBlank() && !peerPublicKeySpkiB64.isNullOrBlank()
    softTip.value =
        when {
            viewOnce && canE2ee -> "Encrypting view-once voice…"
            viewOnce -> "View once voice sending…"
            canE2ee -> "Encrypting voice…"
            !isGroup && peerUserId != null -> "Voice sending (clear · peer keys not ready)…"
            else -> "Voice sending…"
        }
    scope.launch(Dispatchers.IO) {
        // A blank reply uuid counts as no reply.
        val reply = replyTo?.uuid?.takeIf { it.isNotBlank() }
        val localId = UUID.randomUUID().toString()
        LocalSentMediaCache(appContext).remember(localId, result.file)
        // Without a shared outbox, a new one is built for this send.
        val ob = outbox ?: MessageOutbox(appContext)
        val enq = runCatching {
            ob.enqueueMedia(
                conversationId = conversationUuid,
                kind = "voice",
                source = result.file,
                replyToUuid = reply,
                durationMs = result.durationMs,
                viewOnce = viewOnce,
                filename = result.file.name,
                mime = UriFileHelper.mimeForFile(result.file, "audio/mp4"),
                localClientAssetId = localId,
                recipientUserId = peerUserId,
                isGroup = isGroup,
            )
        }
        // The recorded file is deleted whether or not enqueueing succeeded, before the outcome is
        // reported.
        runCatching { result.file.delete() }
        withContext(Dispatchers.Main) {
            voiceQueuedOnMain(
                enq = enq,
                localClientAssetId = localId,
                isOnline = isOnline,
                canE2ee = canE2ee,
                isGroup = isGroup,
                peerUserId = peerUserId,
                onSentOfflineQueued = onSentOfflineQueued,
                softTip = softTip,
                voiceBusy = voiceBusy,
                onSendError = onSendError,
            )
        }
        // On failure, voiceQueuedOnMain has already reported it, so there is no flush and onSent
        // is not called.
        if (enq.isFailure) return@launch
        kickOutboxFlush(appContext, "voice")
        withContext(Dispatchers.Main) { voiceSentOnMain(onSent, softTip) }
    }
}

private fun cancelVoice(
    recorder: VoiceNoteRecorder,
    recording: MutableState<Boolean>,
    viewOnceVoice: MutableState<Boolean>,
    softTip: MutableState<String>,
) {
    if (!recording.value) return
    recording.value = false
    viewOnceVoice.value = false
    recorder.cancel()
    softTip.value = "Recording cancelled"
}

private fun sendCurrentLocation(
    scope: CoroutineScope,
    locationBusy: MutableState<Boolean>,
    locationSheetOpen: MutableState<Boolean>,
    appContext: Context,
    replyTo: MessageDto?,
    onSendError: ((String) -> Unit)?,
    chat: ChatRepository,
    conversationUuid: String,
    onSent: () -> Unit,
) {
    locationBusy.value = false
    locationSheetOpen.value = false
    scope.launch(Dispatchers.IO) {
        // A fresh fix is tried first, then the last known one. If both are null, the send is
        // dropped.
        val coords = LocationHelper.awaitLatLng(appContext)
            ?: LocationHelper.lastKnownLatLng(appContext)
        if (coords == null) {
            withContext(Dispatchers.Main) {
                locationUnavailableOnMain(onSendError)
            }
            return@launch
        }
        val (lat, lng) = coords
        val reply = replyTo?.uuid?.takeIf { it.isNotBlank() }
        val r = runCatching {
            chat.sendLocation(
                conversationUuid = conversationUuid,
                latitude = lat,
                longitude = lng,
                label = "Location",
                replyToUuid = reply,
            )
        }
        if (r.isSuccess) withContext(Dispatchers.Main) { locationSentOnMain(onSent) }
        // Exactly one of the sent or failed callbacks runs.
        r.exceptionOrNull()?.let { withContext(Dispatchers.Main) { locationFailedOnMain(onSendError, it) } }
    }
}
