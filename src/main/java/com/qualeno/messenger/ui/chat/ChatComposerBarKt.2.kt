package com.qualeno.messenger.ui.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.qualeno.messenger.data.ContactBookReader
import com.qualeno.messenger.data.DeviceContact
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.UriFileHelper
import com.qualeno.messenger.data.VoiceNoteRecorder
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.util.AppPermissions
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun uploadDocument(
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
    // The menu closes and the sending state turns on before any file work begins, so the bar shows
    // progress while the copy runs off the main thread.
    setFlag(menuOpen, false)
    setTipText(softTip, "File sending…")
    onSendingChange(true)
    scope.launch(Dispatchers.IO) {
        // A blank reply uuid is sent as no reply at all.
        val replyUuid = replyTo?.uuid?.takeIf { it.isNotBlank() }
        // One client id per send, created before the copy, so the queued entry keeps a single id.
        val clientId = UUID.randomUUID().toString()
        val copied = runCatching {
            // A null result from the copy counts as a failure and ends up in the same error path
            // as a thrown exception.
            UriFileHelper.copyToCache(context, uri, "doc") ?: error("Could not read file")
        }
        val file = copied.getOrNull()
            ?: run {
                withContext(Dispatchers.Main) {
                    reportCopyFailure(onError, copied, onSendingChange, softTip)
                }
                return@launch
            }
        // Without an outbox from the caller, a fresh MessageOutbox is built for this one enqueue.
        val box = outbox ?: MessageOutbox(context)
        val outcome = runCatching {
            box.enqueueMedia(
                conversationUuid = conversationUuid,
                mediaKind = "document",
                file = file,
                replyToUuid = replyUuid,
                mediaOriginalName = file.name,
                mediaMime = UriFileHelper.mimeForFile(file, "application/octet-stream"),
                clientId = clientId,
                recipientUserId = peerUserId,
                isGroup = isGroup,
            )
        }
        // The cached copy is removed whether or not queueing succeeded.
        runCatching { file.delete() }
        // On success the order is: finish on Main, flush the outbox off Main, then mark sent. On
        // failure only the finish step runs, so onSent is never called.
        outcome.fold(
            onSuccess = {
                withContext(Dispatchers.Main) {
                    finishDocumentUpload(outcome, isOnline, onQueuedOffline, onSendingChange, softTip, onError)
                }
                kickOutboxFlush(context, "document")
                withContext(Dispatchers.Main) {
                    finishDocumentSent(onSent, softTip)
                }
            },
            onFailure = {
                withContext(Dispatchers.Main) {
                    finishDocumentUpload(outcome, isOnline, onQueuedOffline, onSendingChange, softTip, onError)
                }
            },
        )
    }
}

private fun openCaptionSheet(
    caption: String?,
    menuOpen: androidx.compose.runtime.MutableState<Boolean>,
    captionEnabled: androidx.compose.runtime.MutableState<Boolean>,
    captionEditable: androidx.compose.runtime.MutableState<Boolean>,
    captionText: androidx.compose.runtime.MutableState<String?>,
    pendingUri: androidx.compose.runtime.MutableState<Uri?>,
    uri: Uri,
    enableCaption: Boolean,
    editableCaption: Boolean = false,
) {
    setFlag(menuOpen, false)
    setCaptionEnabled(captionEnabled, enableCaption)
    setCaptionEditable(captionEditable, editableCaption)
    setCaptionText(captionText, caption)
    setPendingUri(pendingUri, uri)
}

private fun openLocationShare(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    menuOpen: androidx.compose.runtime.MutableState<Boolean>,
    locationReady: androidx.compose.runtime.MutableState<Boolean>,
) {
    setFlag(menuOpen, false)
    val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
        android.content.pm.PackageManager.PERMISSION_GRANTED
    val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
        android.content.pm.PackageManager.PERMISSION_GRANTED
    // Either location grant is enough to go ahead; with neither, only the fine permission is
    // requested.
    if (!fine && !coarse) {
        launcher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    } else {
        setLocationReady(locationReady, true)
    }
}

private fun openContactShare(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    scope: CoroutineScope,
    menuOpen: androidx.compose.runtime.MutableState<Boolean>,
    deviceContacts: androidx.compose.runtime.MutableState<List<DeviceContact>>,
    showContacts: androidx.compose.runtime.MutableState<Boolean>,
) {
    setFlag(menuOpen, false)
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
        android.content.pm.PackageManager.PERMISSION_GRANTED
    ) {
        // The contact book is read on IO, and the result is handed to Compose state on Main.
        scope.launch(Dispatchers.IO) {
            val list = ContactBookReader.read(context)
            withContext(Dispatchers.Main) {
                loadDeviceContacts(list, deviceContacts, showContacts)
            }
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
    // The flag is cleared only if the launch returns without throwing, because setFlag comes after
    // launch in the same block.
    val inlineLaunch = runCatching {
        previewLauncher.launch(null)
        setFlag(flag, false)
    }
    // If the preview capture can't be launched, fall back to capturing into a cache file.
    inlineLaunch.exceptionOrNull()?.let { inlineErr ->
        val uriLaunch = runCatching {
            // The name is based on a millisecond timestamp, so each fallback capture gets its own
            // cache file.
            val file = File(context.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file,
            )
            // The file and uri are stored before launching, so the capture result can find where
            // the photo was written.
            setCameraFile(fileState, file)
            setCameraUri(uriState, uri)
            captureLauncher.launch(uri)
            setFlag(flag, false)
        }
        uriLaunch.exceptionOrNull()?.let { err ->
            val msg = err.message ?: inlineErr.message ?: "Couldn’t open camera"
            setTipText(tipState, msg)
            // Both states are cleared on failure so a half-set file or uri from this attempt is
            // not used later.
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
    // Without the camera permission this only raises the denied flag and does not request the
    // permission here.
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
            // The state is set before launching so the video result can locate its output file. If
            // anything throws, both states are cleared below.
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
    // The call is ignored unless the button is still held and nothing is locked, busy or already
    // recording. A repeated press does not start a second recorder.
    if (!holding || locked || isBusy(busy) || isRecording(recording)) return
    if (!AppPermissions.has(context, Manifest.permission.RECORD_AUDIO)) {
        setMicDenied(micDenied, true)
        return
    }
    when (val started = recorder.start()) {
        is VoiceNoteRecorder.StartResult.Ok -> {
            setRecording(recording, true)
            // Every new recording starts unlocked.
            setVoiceLocked(voiceLocked, false)
            setTipText(tipState, null)
            // If start fails, only the tip changes and the recording state stays false.
            setFlag(menuOpen, false)
        }
        is VoiceNoteRecorder.StartResult.Fail -> setTipText(tipState, started.reason)
    }
}
