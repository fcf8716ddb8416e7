/*
 * Starts the chat composer bar's attachment and send actions. Video, document and voice notes are
 * queued through MessageOutbox, while locations, contacts and sticker emoji go straight to
 * ChatRepository. The outbox paths share one shape. They set a soft tip and the sending flag
 * first, then run file work and enqueueMedia on Dispatchers.IO inside runCatching, and delete the
 * temporary source file. They report the outcome on Dispatchers.Main and call kickOutboxFlush only
 * when enqueueMedia did not throw. Camera, location and contact actions check runtime permissions
 * first, then either launch a request or update Compose state. The small setters at the end write
 * the MutableState values these flows share.
 */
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
import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.qualeno.messenger.data.ContactBookReader
import com.qualeno.messenger.data.DeviceContact
import com.qualeno.messenger.data.VoiceNoteRecorder
import com.qualeno.messenger.util.AppPermissions
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.LocationHelper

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
    // Both flags are cleared before anything else; from here on, progress is reported through
    // onSendingChange and softTip rather than these two states.
    isSending.value = false
    isBusy.value = false
    // End-to-end readiness is only claimed for one-to-one chats where both the peer and local keys
    // are non-blank. A group chat is never treated as ready, even with keys present.
    val e2eeReady = !isGroup && !peerKey.isNullOrBlank() && !localKey.isNullOrBlank()
    // The branches are checked in order, so view-once takes precedence over encryption. For
    // example, a group chat with sendViewOnce true gets "View once video sending…", while a
    // one-to-one chat with both keys and view-once gets the encrypt variant.
    softTip.value = when {
        sendViewOnce && e2eeReady -> "Preparing view-once video (encrypt)…"
        sendViewOnce -> "View once video sending…"
        e2eeReady -> "Preparing HD (will encrypt)…"
        else -> "Preparing HD…"
    }
    // The sending state is raised on the caller's thread before the IO coroutine starts, so the UI
    // is busy right away, even before compression begins.
    onSendingChange(true)
    // The caption is trimmed, and blank or null input becomes null. For example, "  hi " becomes
    // "hi", and "   " becomes null, so no empty caption is queued.
    val cap = sendCaption?.trim().takeIf { !it.isNullOrBlank() }
    scope.launch(Dispatchers.IO) {
        // HD is read from settings inside the IO coroutine. The same value drives compression
        // quality and, on failure, the hint chosen by MediaUploadFailureHint.
        val hd = MediaUploadQuality.isHd(SettingsPrefs(context), context)
        val replyUuid = replyTo?.uuid.takeIf { !it.isNullOrBlank() }
        // This one random id serves as the clientMsgId for the outbox and as the key in
        // LocalSentMediaCache, which links the optimistic message to its cached file.
        val localUploadId = UUID.randomUUID().toString()
        // The compression callback may run off the main thread, so progress text is posted to the
        // main looper instead of written directly.
        val handler = Handler(Looper.getMainLooper())
        // Starting at -1 means the first progress report, even 0%, always differs from the stored
        // value and gets posted.
        val compressPct = AtomicInteger(-1)

        // A null result from prepareVideoForUpload is turned into an exception. Both a thrown
        // error and a null result therefore end up as a failed Result, and its message reaches
        // prepareFailure.
        val prepared = runCatching {
            UriFileHelper.prepareVideoForUpload(
                context,
                uri,
                hd = hd,
            ) { pct -> progressListener(compressPct, handler, softTip, pct.toInt()) }
                ?: error("video_prepare_failed")
        }
        val toSend = prepared.getOrNull()
        if (toSend == null) {
            withContext(Dispatchers.Main) {
                prepareFailure(prepared, onError, hd, onSendingChange, softTip)
            }
            return@launch
        }

        // Whether to announce chunked upload depends on the size of the prepared (possibly
        // compressed) file, not the original URI.
        val willChunk = MediaUploadQuality.shouldAnnounceChunks(toSend.length())
        if (willChunk) {
            withContext(Dispatchers.Main) { showChunkingTip(softTip) }
            Log.i("ChatComposer", "CF-T53m video will chunk bytes=${toSend.length()} threshold=${ChunkedMediaUploader.thresholdBytes()}")
        }
        // The prepared file is cached under the client id before queueing, so a local copy is
        // known even while enqueueMedia runs.
        val localCache = LocalSentMediaCache(context)
        localCache.remember(localUploadId, toSend)

        val useOutbox = outbox ?: MessageOutbox(context)
        val queued = runCatching {
            useOutbox.enqueueMedia(
                conversationUuid = conversationUuid.orEmpty(),
                kind = "video",
                sourceFile = toSend,
                caption = cap,
                replyToUuid = replyUuid,
                viewOnce = sendViewOnce,
                fileName = toSend.name,
                mime = UriFileHelper.mimeForFile(toSend, "video/mp4"),
                clientMsgId = localUploadId,
                peerUserId = peerUserId,
                isGroup = isGroup,
            )
        }
        val item = queued.getOrNull()
        // If the outbox kept its own copy of the file and it exists, the cache entries under both
        // the client id and the outbox item id are pointed at that copy. This happens before the
        // prepared file is deleted below.
        item?.localFilePath?.let { p ->
            val f = File(p)
            if (f.exists()) {
                localCache.remember(localUploadId, f)
                localCache.remember(item.id, f)
            }
        }
        // The prepared file is deleted whatever the enqueue outcome, and a failed delete is
        // ignored.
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
        // This stops here only when enqueueMedia threw. Otherwise the outbox is flushed for
        // "video" and the UI is switched to the sent tip.
        if (queued.isFailure) return@launch
        kickOutboxFlush(context, "video")
        withContext(Dispatchers.Main) {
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
    // Out-of-range values are clamped before comparing. For example, 130 is shown as 100, and -5
    // as 0.
    val clamped = pct.coerceIn(0, 100)
    // Only post when the percentage actually changed.
    if (lastPct.getAndSet(clamped) == clamped) return
    // getAndSet swaps in the new value atomically, so a repeated value such as 42 then 42 posts
    // only once, even when reports come from several threads.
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
    // A null item and a thrown exception both count as failure here, because getOrNull returns
    // null for either.
    val item = queued.getOrNull()
    if (item != null) {
        // Being offline wins over encryption and chunking. When online, without encryption and
        // without chunking, the tip is left as it was until markSent replaces it.
        if (!isOnline) {
            onQueuedOffline()
            softTip.value = ChatTips.queuedOffline(e2eeReady)
            Log.i("ChatComposer", "video queued id=$localUploadId group=$isGroup peer=$peerUserId")
        } else if (e2eeReady) {
            softTip.value = "Encrypting…"
        } else if (willChunk) {
            softTip.value = ChatTips.sending("video")
        }
    } else {
        // On failure the sending flag is lowered and the tip cleared before the error is shown. On
        // success the flag is left raised.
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
    // The raw exception message, which may be null or "video_prepare_failed", is what
    // MediaUploadFailureHint maps to user text together with the HD flag.
    val errMsg = prepared.exceptionOrNull()?.message
    onSendingChange(false)
    softTip.value = null
    val userMsg = MediaUploadFailureHint.userMessage(errMsg, hd)
    // The log keeps both the raw message and the text shown to the user, plus the throwable, for
    // diagnosis.
    Log.w("ChatComposer", "Video prepare failed: $errMsg (userShown=$userMsg)", prepared.exceptionOrNull())
    onError(userMsg)
}

private fun markSent(onSentOptimistic: () -> Unit, softTip: MutableState<String?>) {
    // The optimistic callback runs before the tip changes to the shared SENT text.
    onSentOptimistic()
    softTip.value = ChatTips.SENT
}

/**
 * Called on the main thread only when the prepared file size crosses the chunk announcement
 * threshold.
 */
private fun showChunkingTip(softTip: MutableState<String?>) {
    softTip.value = ChatTips.CHUNKING
}

internal fun uploadDocument(
    onSendingChange: (Boolean) -> Unit,
    scope: CoroutineScope,
    menuOpen: androidx.compose.runtime.MutableState<Boolean>,
    softTip: androidx.compose.runtime.MutableState<String?>,
    replyTo: MessageDto?,
    outbox: MessageOutbox?,
    context: Context,
    onError: (String) -> Unit,
    conversationUuid: String?,
    peerUserId: Long?,
    isGroup: Boolean,
    isOnline: Boolean,
    onQueuedOffline: () -> Unit,
    onSent: () -> Unit,
    uri: Uri,
) {
    // Closes the attach menu and shows the sending tip before any IO, so the UI reacts to the tap
    // at once.
    setFlag(menuOpen, false)
    setTipText(softTip, "File sending…")
    onSendingChange(true)
    scope.launch(Dispatchers.IO) {
        val replyUuid = replyTo?.uuid?.takeIf { it.isNotBlank() }
        val clientId = UUID.randomUUID().toString()
        val copied = runCatching {
            // The picked URI is copied into the cache under the "doc" label. A null copy is turned
            // into an error with the message "Could not read file".
            UriFileHelper.copyToCache(context, uri, "doc") ?: error("Could not read file")
        }
        val file = copied.getOrNull()
            ?: run {
                withContext(Dispatchers.Main) {
                    // Copy failures are handed on the main thread to UploadDocumentFailed, built
                    // from the failed result and the callbacks. No enqueue or flush happens after
                    // this.
                    UploadDocumentFailed(onError, copied, onSendingChange, softTip).fail()
                }
                return@launch
            }
        // A fresh MessageOutbox is built from the context when the caller passes none.
        val box = outbox ?: MessageOutbox(context)
        val outcome = runCatching {
            box.enqueueMedia(
                conversationUuid = conversationUuid.orEmpty(),
                kind = "document",
                sourceFile = file,
                replyToUuid = replyUuid,
                fileName = file.name,
                mime = UriFileHelper.mimeForFile(file, "application/octet-stream"),
                clientMsgId = clientId,
                peerUserId = peerUserId,
                isGroup = isGroup,
            )
        }
        // The cached copy is removed whether or not queueing succeeded.
        runCatching { file.delete() }
        // Both branches hand the same Result to UploadDocumentResult. Only the success branch also
        // flushes the outbox for "document" and then calls UploadDocumentSent.
        outcome.fold(
            onSuccess = {
                withContext(Dispatchers.Main) {
                    UploadDocumentResult(outcome, isOnline, onQueuedOffline, onSendingChange, softTip, onError).handle()
                }
                kickOutboxFlush(context, "document")
                withContext(Dispatchers.Main) {
                    UploadDocumentSent(onSent, softTip).send()
                }
            },
            onFailure = {
                withContext(Dispatchers.Main) {
                    UploadDocumentResult(outcome, isOnline, onQueuedOffline, onSendingChange, softTip, onError).handle()
                }
            },
        )
    }
}

internal fun openCaptionSheet(
    caption: String?,
    menuOpen: androidx.compose.runtime.MutableState<Boolean>,
    captionEnabled: androidx.compose.runtime.MutableState<Boolean>,
    captionEditable: androidx.compose.runtime.MutableState<Boolean>,
    captionText: androidx.compose.runtime.MutableState<String>,
    pendingUri: androidx.compose.runtime.MutableState<Uri?>,
    uri: Uri,
    enableCaption: Boolean,
    editableCaption: Boolean = false,
) {
    // Closes the menu, then loads the caption sheet state. A null caption becomes an empty string,
    // and editableCaption defaults to false.
    setFlag(menuOpen, false)
    setCaptionEnabled(captionEnabled, enableCaption)
    setCaptionEditable(captionEditable, editableCaption)
    setCaptionText(captionText, caption.orEmpty())
    // The pending URI is set last, after the caption flags and text are in place.
    setPendingUri(pendingUri, uri)
}

internal fun openLocationShare(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    menuOpen: androidx.compose.runtime.MutableState<Boolean>,
    locationReady: androidx.compose.runtime.MutableState<Boolean>,
) {
    setFlag(menuOpen, false)
    // Either fine or coarse location permission is enough to continue.
    val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
        android.content.pm.PackageManager.PERMISSION_GRANTED
    val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
        android.content.pm.PackageManager.PERMISSION_GRANTED
    if (!fine && !coarse) {
        // When neither permission is held, only fine location is requested, and locationReady is
        // left unchanged.
        launcher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    } else {
        setLocationReady(locationReady, true)
    }
}

internal fun openContactShare(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    scope: CoroutineScope,
    menuOpen: androidx.compose.runtime.MutableState<Boolean>,
    deviceContacts: androidx.compose.runtime.MutableState<List<DeviceContact>>,
    showContacts: androidx.compose.runtime.MutableState<Boolean>,
) {
    setFlag(menuOpen, false)
    // With contacts permission, the device contacts are loaded on Dispatchers.IO. Otherwise the
    // permission request launcher is started and nothing is loaded.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
        android.content.pm.PackageManager.PERMISSION_GRANTED
    ) {
        scope.launch(Dispatchers.IO) {
            loadDeviceContacts(context, deviceContacts, showContacts)
        }
    } else {
        launcher.launch(Manifest.permission.READ_CONTACTS)
    }
}

private fun launchCameraInternal(
    previewLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    flag: androidx.compose.runtime.MutableState<Boolean>,
    context: Context,
    captureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    fileState: androidx.compose.runtime.MutableState<File?>,
    uriState: androidx.compose.runtime.MutableState<Uri?>,
    tipState: androidx.compose.runtime.MutableState<String?>,
) {
    // The preview launcher, which returns a Bitmap, is tried first. The flag is cleared only if
    // the launch did not throw.
    val inlineLaunch = runCatching {
        previewLauncher.launch(null)
        setFlag(flag, false)
    }
    // If the preview capture can't be launched, fall back to capturing into a cache file.
    inlineLaunch.exceptionOrNull()?.let { inlineErr ->
        val uriLaunch = runCatching {
            // Each fallback capture goes to a new cache file named with the current millisecond
            // time, exposed through the app's own FileProvider authority.
            val file = File(context.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file,
            )
            // The file and URI are stored before the launch, so they are already set when the
            // capture result arrives.
            setCameraFile(fileState, file)
            setCameraUri(uriState, uri)
            captureLauncher.launch(uri)
            setFlag(flag, false)
        }
        uriLaunch.exceptionOrNull()?.let { err ->
            val msg = err.message ?: inlineErr.message ?: "Couldn’t open camera"
            setTipText(tipState, msg)
            setCameraFile(fileState, null)
            setCameraUri(uriState, null)
        }
    }
}

fun launchCamera(
    context: Context,
    permissionDenied: androidx.compose.runtime.MutableState<Boolean>,
    previewLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    cameraFlag: androidx.compose.runtime.MutableState<Boolean>,
    captureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    fileState: androidx.compose.runtime.MutableState<File?>,
    uriState: androidx.compose.runtime.MutableState<Uri?>,
    tipState: androidx.compose.runtime.MutableState<String?>,
) {
    // Without camera permission, only the denied flag is set. Unlike launchCameraVideo, no
    // permission request is launched here.
    if (!AppPermissions.has(context, Manifest.permission.CAMERA)) {
        setCameraDenied(permissionDenied, true)
        return
    }
    launchCameraInternal(
        previewLauncher = previewLauncher,
        flag = cameraFlag,
        context = context,
        captureLauncher = captureLauncher,
        fileState = fileState,
        uriState = uriState,
        tipState = tipState,
    )
}

fun launchCameraVideo(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    videoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    fileState: androidx.compose.runtime.MutableState<File?>,
    uriState: androidx.compose.runtime.MutableState<Uri?>,
    flag: androidx.compose.runtime.MutableState<Boolean>,
    tipState: androidx.compose.runtime.MutableState<String?>,
) {
    // With camera permission, recording goes into a new cache file. Without it, the CAMERA
    // permission is requested instead, and no file or URI is created.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
        PackageManager.PERMISSION_GRANTED
    ) {
        runCatching {
            val file = File(context.cacheDir, "chat_vid_${System.currentTimeMillis()}.mp4")
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file,
            )
            // The file and URI are stored before launching, and the flag is cleared only after the
            // launch call returns. On any thrown error both states are reset to null and the
            // message is shown as a tip.
            setVideoFile(fileState, file)
            setVideoUri(uriState, uri)
            videoLauncher.launch(uri)
            setFlag(flag, false)
        }.onFailure { err ->
            setTipText(tipState, err.message ?: "Couldn’t open video camera")
            setVideoFile(fileState, null)
            setVideoUri(uriState, null)
        }
    } else {
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

fun startVoice(
    holding: Boolean,
    locked: Boolean,
    context: Context,
    recorder: VoiceNoteRecorder,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    recording: androidx.compose.runtime.MutableState<Boolean>,
    micDenied: androidx.compose.runtime.MutableState<Boolean>,
    voiceLocked: androidx.compose.runtime.MutableState<Boolean>,
    tipState: androidx.compose.runtime.MutableState<String?>,
    menuOpen: androidx.compose.runtime.MutableState<Boolean>,
) {
    // Recording starts only while the button is held, not locked, not busy and not already
    // recording. Any one of these makes the call a no-op.
    if (!holding || locked || isBusy(busy) || isRecording(recording)) return
    // A missing microphone permission only sets micDenied; no request is launched here.
    if (!AppPermissions.has(context, Manifest.permission.RECORD_AUDIO)) {
        setMicDenied(micDenied, true)
        return
    }
    when (val started = recorder.start()) {
        is VoiceNoteRecorder.StartResult.Ok -> {
            // On a successful start the lock is reset, the tip cleared and the attach menu closed.
            // A failed start shows the recorder's reason text and leaves the state untouched.
            setRecording(recording, true)
            setVoiceLocked(voiceLocked, false)
            setTipText(tipState, null)
            setFlag(menuOpen, false)
        }
        is VoiceNoteRecorder.StartResult.Fail -> setTipText(tipState, started.reason)
    }
}

internal fun stopVoiceAndSend(
    recorder: VoiceNoteRecorder,
    isGroup: Boolean,
    clearKey: String?,
    peerPublicKeySpkiB64: String?,
    peerUserId: Long?,
    scope: CoroutineScope,
    recording: MutableState<Boolean>,
    softTip: MutableState<String?>,
    voiceBusy: MutableState<Boolean>,
    viewOnceVoice: MutableState<Boolean>,
    replyTo: MessageDto?,
    appContext: Context,
    outbox: MessageOutbox?,
    conversationUuid: String,
    isOnline: Boolean,
    onSentOfflineQueued: () -> Unit,
    onSendError: (String) -> Unit,
    onSent: () -> Unit,
) {
    // The recording flag is lowered before stop(), so a second call returns right away instead of
    // stopping twice.
    if (!recording.value) return
    recording.value = false
    val result = recorder.stop()
    // A null result from stop() is treated as too short a recording, and nothing is queued.
    if (result == null) {
        softTip.value = "Hold a bit longer to record"
        return
    }
    voiceBusy.value = true
    // The view-once choice is read and then reset, so it applies only to this one voice note.
    val viewOnce = viewOnceVoice.value
    viewOnceVoice.value = false
    // Encryption needs a one-to-one chat with both the local key and the peer public key present.
    val canE2ee =
        !isGroup && !clearKey.isNullOrBlank() && !peerPublicKeySpkiB64.isNullOrBlank()
    // The checks run in order. For example, a one-to-one chat with peerUserId set but a missing
    // peer key gets the "clear · peer keys not ready" text, while a group chat without view-once
    // gets "Voice sending…".
    softTip.value =
        when {
            viewOnce && canE2ee -> "Encrypting view-once voice…"
            viewOnce -> "View once voice sending…"
            canE2ee -> "Encrypting voice…"
            !isGroup && peerUserId != null -> "Voice sending (clear · peer keys not ready)…"
            else -> "Voice sending…"
        }
    scope.launch(Dispatchers.IO) {
        val reply = replyTo?.uuid?.takeIf { it.isNotBlank() }
        val localId = UUID.randomUUID().toString()
        // The recording is cached under the new client id before queueing. The same id is sent as
        // the clientMsgId.
        LocalSentMediaCache(appContext).remember(localId, result.file)
        val ob = outbox ?: MessageOutbox(appContext)
        val enq = runCatching {
            ob.enqueueMedia(
                conversationUuid = conversationUuid,
                kind = "voice",
                sourceFile = result.file,
                replyToUuid = reply,
                durationMs = result.durationMs,
                viewOnce = viewOnce,
                fileName = result.file.name,
                mime = UriFileHelper.mimeForFile(result.file, "audio/mp4"),
                clientMsgId = localId,
                peerUserId = peerUserId,
                isGroup = isGroup,
            )
        }
        // The recorder's file is deleted after the enqueue attempt, whether or not it succeeded.
        runCatching { result.file.delete() }
        withContext(Dispatchers.Main) {
            stopVoiceAndSendResult(
                enqueued = enq,
                clientMsgId = localId,
                isOnline = isOnline,
                e2eeReady = canE2ee,
                isGroup = isGroup,
                peerUserId = peerUserId,
                onQueuedOffline = onSentOfflineQueued,
                softTip = softTip,
                voiceBusy = voiceBusy,
                onError = onSendError,
            )
        }
        // On failure, stopVoiceAndSendResult has already reported it, so there is no flush and onSent
        // is not called.
        if (enq.isFailure) return@launch
        kickOutboxFlush(appContext, "voice")
        withContext(Dispatchers.Main) { StopVoiceAndSendOnSent(onSent, softTip).send() }
    }
}

internal fun cancelVoice(
    recorder: VoiceNoteRecorder,
    recording: MutableState<Boolean>,
    viewOnceVoice: MutableState<Boolean>,
    softTip: MutableState<String?>,
) {
    // Does nothing unless a recording is in progress. The view-once choice is discarded together
    // with the recording.
    if (!recording.value) return
    recording.value = false
    viewOnceVoice.value = false
    recorder.cancel()
    softTip.value = "Recording cancelled"
}

internal fun sendCurrentLocation(
    scope: CoroutineScope,
    locationBusy: MutableState<Boolean>,
    locationSheetOpen: MutableState<Boolean>,
    appContext: Context,
    replyTo: MessageDto?,
    onSendError: (String) -> Unit,
    chat: ChatRepository,
    conversationUuid: String,
    onSent: () -> Unit,
) {
    // Both the busy flag and the sheet are cleared before the lookup begins.
    locationBusy.value = false
    locationSheetOpen.value = false
    scope.launch(Dispatchers.IO) {
        // A fresh fix is awaited first, and the last known location is used only when that returns
        // null.
        val coords = LocationHelper.awaitLatLng(appContext)
            ?: LocationHelper.lastKnownLatLng(appContext)
        if (coords == null) {
            withContext(Dispatchers.Main) {
                reportLocationReadError(onSendError)
            }
            return@launch
        }
        val (lat, lng) = coords
        val reply = replyTo?.uuid?.takeIf { it.isNotBlank() }
        // The location is sent straight through ChatRepository with the fixed name "Location",
        // without the outbox, so there is no offline queueing here.
        val r = runCatching {
            chat.sendLocation(
                uuid = conversationUuid,
                lat = lat,
                lng = lng,
                name = "Location",
                replyToUuid = reply,
            )
        }
        // Exactly one of the two callbacks runs, because a Result is either a success or a
        // failure.
        if (r.isSuccess) withContext(Dispatchers.Main) { notifyLocationSent(onSent) }
        r.exceptionOrNull()?.let { withContext(Dispatchers.Main) { reportLocationApiError(onSendError, it) } }
    }
}

// Helpers of the chat composer bar that send a live location, a picked contact, and a
// sticker or emoji in the background, reporting success or failure back on the main thread.

internal fun sendLiveLocationShare(
    context: Context,
    repository: ChatRepository,
    conversationUuid: String,
    replyTo: MessageDto?,
    scope: CoroutineScope,
    onSent: () -> Unit,
    onError: (String) -> Unit,
    showLiveDurationPicker: MutableState<Boolean>,
    showAttachMenu: MutableState<Boolean>,
    durationMinutes: Int,
) {
    // Closes the duration picker and the attach menu before the background lookup starts.
    showLiveDurationPicker.value = false
    showAttachMenu.value = false
    scope.launch(Dispatchers.IO) {
        // Uses the same fallback as sendCurrentLocation: await a fix, then try the last known
        // location. If both are null, a fixed error text is shown.
        val coords =
            LocationHelper.awaitLatLng(context) ?: LocationHelper.lastKnownLatLng(context)
        if (coords == null) {
            withContext(Dispatchers.Main) { onError("موقعیت در دسترس نیست") }
            return@launch
        }
        runCatching {
            repository.sendLiveLocation(
                conversationUuid,
                coords.first,
                coords.second,
                durationMinutes,
                replyTo?.uuid?.takeIf { it.isNotBlank() },
            )
        }
            .onSuccess { m ->
                val nm = m.uuid?.takeIf { it.isNotBlank() }
                withContext(Dispatchers.Main) {
                    // The uuid of the new message, the scope and the duration are handed to
                    // sendLiveLocationStart, along with the callbacks.
                    sendLiveLocationStart(nm, scope, context, repository, durationMinutes, onError, onSent)
                }
            }
            .onFailure { e ->
                withContext(Dispatchers.Main) { onError(e.message ?: "خطای ارسال موقعیت") }
            }
    }
}

internal fun sendPickedContact(
    scope: CoroutineScope,
    repository: ChatRepository,
    conversationUuid: String,
    replyTo: MessageDto?,
    showContactPicker: MutableState<Boolean>,
    onSent: () -> Unit,
    onError: (String) -> Unit,
    c: DeviceContact,
) {
    // The picker is closed and the reply uuid captured on the caller's thread before the IO send.
    // A blank uuid means no reply.
    showContactPicker.value = false
    val ru = replyTo?.uuid?.takeIf { it.isNotBlank() }
    scope.launch(Dispatchers.IO) {
        runCatching {
            // Name, phone and email are sent as given by the DeviceContact. When the exception has
            // no message, a fixed error text is used.
            repository.sendContact(conversationUuid, c.name, c.phone, c.email, ru)
        }
            .onSuccess {
                withContext(Dispatchers.Main) { onSent() }
            }
            .onFailure { e ->
                withContext(Dispatchers.Main) { onError(e.message ?: "خطای ارسال مخاطب") }
            }
    }
}

internal fun sendStickerEmojiNow(
    scope: CoroutineScope,
    repository: ChatRepository,
    conversationUuid: String,
    replyTo: MessageDto?,
    showStickerPanel: MutableState<Boolean>,
    showAttachMenu: MutableState<Boolean>,
    onSent: () -> Unit,
    onError: (String) -> Unit,
    emoji: String,
) {
    // Both panels are closed before sending, so the tap gives immediate feedback.
    showStickerPanel.value = false
    showAttachMenu.value = false
    val ru = replyTo?.uuid?.takeIf { it.isNotBlank() }
    scope.launch(Dispatchers.IO) {
        runCatching {
            // The emoji is sent directly through the repository. On failure the exception message
            // is used, or a fixed text when it has none.
            repository.sendStickerEmoji(conversationUuid, emoji, ru)
        }
            .onSuccess {
                withContext(Dispatchers.Main) { onSent() }
            }
            .onFailure { e ->
                withContext(Dispatchers.Main) { onError(e.message ?: "خطای ارسال") }
            }
    }
}

/**
 * Each of these one-line helpers writes a single MutableState, so state updates in the flows above
 * read as named actions.
 */
internal fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setTipText(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun setSoftTip(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun setVoiceBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setCaptionEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setCaptionEditable(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setCaptionText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setPendingUri(state: MutableState<Uri?>, value: Uri?) {
    state.value = value
}

private fun setLocationReady(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setCameraFile(state: MutableState<File?>, value: File?) {
    state.value = value
}

private fun setCameraUri(state: MutableState<Uri?>, value: Uri?) {
    state.value = value
}

private fun setCameraDenied(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setVideoFile(state: MutableState<File?>, value: File?) {
    state.value = value
}

private fun setVideoUri(state: MutableState<Uri?>, value: Uri?) {
    state.value = value
}

/**
 * isBusy and isRecording only read the state; the startVoice guard uses them.
 */
private fun isBusy(state: MutableState<Boolean>): Boolean = state.value

private fun isRecording(state: MutableState<Boolean>): Boolean = state.value

private fun setMicDenied(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setRecording(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setVoiceLocked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
