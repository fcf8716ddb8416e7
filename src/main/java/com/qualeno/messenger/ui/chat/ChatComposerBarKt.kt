package com.qualeno.messenger.ui.chat

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChunkedMediaUploader
import com.qualeno.messenger.data.LocalSentMediaCache
import com.qualeno.messenger.data.MediaUploadQuality
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.OutboxItem
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.UriFileHelper
import com.qualeno.messenger.data.api.MessageDto
import java.io.File
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Video upload path of the chat composer: prepares the video, queues it in the outbox and
// notifies the UI.
internal fun uploadVideo(
    isGroup: Boolean,
    peerKey: String?,
    localKey: String?,
    onSendingChange: (Boolean) -> Unit,
    scope: CoroutineScope,
    isSending: MutableState<Boolean>,
    isBusy: MutableState<Boolean>,
    softTip: MutableState<String?>,
    context: Context,
    replyTo: MessageDto?,
    outbox: MessageOutbox?,
    onError: (String) -> Unit,
    conversationUuid: String?,
    peerUserId: Long?,
    isOnline: Boolean,
    onQueuedOffline: () -> Unit,
    onSentOptimistic: () -> Unit,
    uri: Uri,
    sendCaption: String?,
    sendViewOnce: Boolean,
) {
    isSending.value = false
    isBusy.value = false
    // Encryption hints apply only to one-to-one chats where both keys are present.
    val e2eeReady = !isGroup && !peerKey.isNullOrBlank() && !localKey.isNullOrBlank()
    softTip.value = when {
        sendViewOnce && e2eeReady -> "Preparing view-once video (encrypt)…"
        sendViewOnce -> "View once video sending…"
        e2eeReady -> "Preparing HD (will encrypt)…"
        else -> "Preparing HD…"
    }
    onSendingChange(true)
    // A blank or whitespace-only caption is sent as null.
    val cap = sendCaption?.trim().takeIf { !it.isNullOrBlank() }
    scope.launch(Dispatchers.IO) {
        val hd = MediaUploadQuality.isHd(SettingsPrefs(context), context)
        val replyUuid = replyTo?.uuid.takeIf { !it.isNullOrBlank() }
        val localUploadId = UUID.randomUUID().toString()
        val handler = Handler(Looper.getMainLooper())
        // Starts at -1, outside the clamped 0..100 range, so the first progress report always
        // posts a tip.
        val compressPct = AtomicInteger(-1)

        val prepared = runCatching {
            UriFileHelper.prepareVideoForUpload(
                context,
                uri,
                stabilizeHd = hd,
            ) { pct -> progressListener(compressPct, handler, softTip, pct) }
                ?: error("video_prepare_failed")
        }
        val toSend = prepared.getOrNull()
        if (toSend == null) {
            withContext(Dispatchers.Main) {
                prepareFailure(prepared, onError, hd, onSendingChange, softTip)
            }
            return@launch
        }

        val willChunk = MediaUploadQuality.shouldAnnounceChunks(toSend.length())
        if (willChunk) {
            withContext(Dispatchers.Main) { showChunkingTip(softTip) }
            Log.i("ChatComposer", "CF-T53m video will chunk bytes=${toSend.length()} threshold=${ChunkedMediaUploader.thresholdBytes()}")
        }
        val localCache = LocalSentMediaCache(context)
        // Remembered under the client id before queueing, so the local copy is known even if
        // enqueueing fails.
        localCache.remember(localUploadId, toSend)

        val useOutbox = outbox ?: MessageOutbox(context)
        val queued = runCatching {
            useOutbox.enqueueMedia(
                conversationId = conversationUuid,
                messageType = "video",
                localFile = toSend,
                caption = cap,
                replyToUuid = replyUuid,
                isViewOnce = sendViewOnce,
                displayFileName = toSend.name,
                mimeHint = UriFileHelper.mimeForFile(toSend, "video/mp4"),
                clientLocalId = localUploadId,
                receiverUserId = peerUserId,
                isGroup = isGroup,
            )
        }
        val item = queued.getOrNull()
        // If the outbox keeps its own file, that path is remembered under both the client id and
        // the outbox item id.
        item?.localFilePath?.let { p ->
            val f = File(p)
            if (f.exists()) {
                localCache.remember(localUploadId, f)
                localCache.remember(item.id, f)
            }
        }
        // Runs whether or not queueing succeeded. Any later use of the file goes through the
        // outbox path remembered above.
        runCatching { toSend.delete() }

        withContext(Dispatchers.Main) {
            notifyEnqueued(
                queued,
                localUploadId,
                isOnline,
                e2eeReady,
                willChunk,
                isGroup,
                peerUserId,
                onQueuedOffline,
                onSendingChange,
                softTip,
                onError,
            )
        }
        // A queueing failure was already reported by notifyEnqueued, so no flush and no optimistic
        // "sent".
        if (queued.isFailure) return@launch
        kickOutboxFlush(context, "video")
        withContext(Dispatchers.Main) {
            // This overwrites whatever tip notifyEnqueued set.
            markSent(onSentOptimistic, softTip)
        }
    }
}

private fun progressListener(
    lastPct: AtomicInteger,
    handler: Handler,
    softTip: MutableState<String?>,
    pct: Int,
) {
    // Clamped before the change check, so out-of-range reports that clamp to the same value are
    // not posted twice.
    val clamped = pct.coerceIn(0, 100)
    // Only post when the percentage actually changed.
    if (lastPct.getAndSet(clamped) == clamped) return
    // The callback may run off the main thread, so the state write is posted to the main looper.
    handler.post {
        softTip.value = ChatTips.preparingVideo(clamped)
    }
}

private fun notifyEnqueued(
    queued: Result<OutboxItem?>,
    localUploadId: String,
    isOnline: Boolean,
    e2eeReady: Boolean,
    willChunk: Boolean,
    isGroup: Boolean,
    peerUserId: Long?,
    onQueuedOffline: () -> Unit,
    onSendingChange: (Boolean) -> Unit,
    softTip: MutableState<String?>,
    onError: (String) -> Unit,
) {
    val item = queued.getOrNull()
    if (item != null) {
        // A "queued" status is shown as offline even when the device reports being online.
        if (!isOnline || item.status == "queued") {
            onQueuedOffline()
            softTip.value = ChatTips.queuedOffline(e2eeReady)
            Log.i("ChatComposer", "video queued id=$localUploadId group=$isGroup peer=$peerUserId")
        } else if (e2eeReady) {
            softTip.value = "Encrypting…"
        } else if (willChunk) {
            softTip.value = ChatTips.sending("video")
        }
    } else {
        onSendingChange(false)
        softTip.value = null
        onError("Could not queue media.")
    }
}

private fun prepareFailure(
    prepared: Result<File?>,
    onError: (String) -> Unit,
    hd: Boolean,
    onSendingChange: (Boolean) -> Unit,
    softTip: MutableState<String?>,
) {
    val errMsg = prepared.exceptionOrNull()?.message
    onSendingChange(false)
    softTip.value = null
    val userMsg = MediaUploadFailureHint.userMessage(errMsg, hd)
    Log.w("ChatComposer", "Video prepare failed: $errMsg (userShown=$userMsg)", prepared.exceptionOrNull())
    onError(userMsg)
}

private fun markSent(onSentOptimistic: () -> Unit, softTip: MutableState<String?>) {
    onSentOptimistic()
    softTip.value = ChatTips.SENT
}

private fun showChunkingTip(softTip: MutableState<String?>) {
    softTip.value = ChatTips.CHUNKING
}
