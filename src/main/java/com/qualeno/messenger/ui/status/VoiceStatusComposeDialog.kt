/*
 * Shows a dialog that records a voice note and posts it as a status through StatusRepository,
 * keeping the clip as a draft when posting fails so it can be retried or discarded. The composable
 * holds all state in remembered MutableState values, and its local functions move through them in
 * a fixed order: startRecording sets recording, stopAndPost clears it and hands the clip to post,
 * and post toggles busy around a coroutine upload. lastFailKind records which step failed, and the
 * error row's retry button uses it to choose between posting again and recording again. The
 * internal top-level functions repeat the same steps with the state passed in as parameters.
 */
package com.qualeno.messenger.ui.status

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import androidx.compose.runtime.MutableState
import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.VoiceNoteRecorder
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.ui.common.PermissionRationaleDialog
import com.qualeno.messenger.util.AppPermissions
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun VoiceStatusComposeDialog(
    statuses: StatusRepository,
    onDismiss: () -> Unit,
    onPosted: () -> Unit,
) {
    val context = LocalContext.current
    // The recorder is remembered so recompositions reuse the same instance, which keeps an
    // in-progress recording alive between frames.
    val recorder = remember { VoiceNoteRecorder(context) }
    val recording = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val softWarn = remember { mutableStateOf<String?>(null) }
    // Holds "start", "short", "post" or null; only "post" makes the error row re-post, and every
    // other value makes it start a new recording.
    val lastFailKind = remember { mutableStateOf<String?>(null) }
    // Holds the last stopped clip until it is posted or discarded; its file is deleted whenever
    // the draft is dropped through reset, a new recording or disposal.
    val pendingPost = remember { mutableStateOf<VoiceNoteRecorder.Result?>(null) }
    var showMicRationale by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Clears every failure message and deletes the kept draft's file before dropping the
    // reference, so a discarded clip leaves no file behind.
    fun dismissHonesty() {
        error.value = null
        softWarn.value = null
        lastFailKind.value = null
        pendingPost.value?.file?.delete()
        pendingPost.value = null
    }

    // A denied request sets kind "start", so the error row's retry calls startRecording, which
    // shows the rationale again; a granted request changes no state here.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) {
            error.value = "Microphone permission is required."
            lastFailKind.value = "start"
        }
    }

    fun startRecording() {
        // Without the permission nothing is recorded; the rationale dialog is shown first and it
        // launches the system request.
        if (!AppPermissions.has(context, Manifest.permission.RECORD_AUDIO)) {
            showMicRationale = true
            return
        }
        when (val result = recorder.start()) {
            is VoiceNoteRecorder.StartResult.Ok -> {
                recording.value = true
                error.value = null
                softWarn.value = null
                lastFailKind.value = null
                // A new recording replaces any earlier draft, so the old clip's file is deleted
                // first.
                pendingPost.value?.file?.delete()
                pendingPost.value = null
            }
            is VoiceNoteRecorder.StartResult.Fail -> {
                error.value = result.reason
                // Kind "start" makes the error row's button read "Try again" and call
                // startRecording again.
                lastFailKind.value = "start"
            }
        }
    }

    fun post(result: VoiceNoteRecorder.Result) {
        // busy is set before the coroutine launches, so the Stop, retry and dismiss controls are
        // disabled for the whole upload.
        busy.value = true
        error.value = null
        softWarn.value = null
        scope.launch {
            // Pauses 80 ms before uploading, after busy has already been set.
            delay(80)
            runCatching { statuses.postVoice(result.file) }
                .onSuccess {
                    pendingPost.value = null
                    // onPosted runs before onDismiss, so the caller is told about the new status
                    // before the dialog closes.
                    onPosted()
                    onDismiss()
                }
                .onFailure {
                    // The clip is kept in pendingPost and kind "post" is set, so the error row's
                    // Retry uploads this same file again instead of recording.
                    pendingPost.value = result
                    softWarn.value = "Couldn't post · draft kept"
                    // If ApiError gives a blank message, the fixed fallback text is shown instead.
                    error.value = ApiError.message(it).ifBlank { "Couldn't post voice status." }
                    lastFailKind.value = "post"
                }
            // Runs after either branch, so busy is cleared on failure as well as on success.
            busy.value = false
        }
    }

    fun stopAndPost() {
        // Ignores taps when nothing is being recorded or an upload is running, so the recorder is
        // not stopped twice.
        if (!recording.value || busy.value) return
        // recording is cleared before stop() is called, so even a too-short clip leaves the dialog
        // idle with the Record button showing.
        recording.value = false
        val result = recorder.stop()
        // A null result from stop() is reported as too short; kind "short" makes the retry button
        // start a new recording.
        if (result == null) {
            error.value = "Recording too short — hold longer."
            softWarn.value = null
            lastFailKind.value = "short"
            return
        }
        // The clip is stored as a draft before the upload starts, so it can be deleted if the
        // dialog closes mid-post.
        pendingPost.value = result
        lastFailKind.value = null
        post(result)
    }

    // The Unit key runs this setup once; on disposal it cancels any active recording and deletes
    // an unposted draft's file.
    DisposableEffect(Unit) {
        onDispose {
            if (recording.value) recorder.cancel()
            pendingPost.value?.file?.delete()
            pendingPost.value = null
        }
    }

    if (showMicRationale) {
        PermissionRationaleDialog(
            title = "Microphone for voice status",
            body = "Parlora needs microphone access to record voice status updates.",
            confirmLabel = "Allow",
            onConfirm = {
                showMicRationale = false
                permission.launch(Manifest.permission.RECORD_AUDIO)
            },
            onDismiss = { showMicRationale = false },
            onOpenSettings = {
                showMicRationale = false
                AppPermissions.openAppPermissionSettings(context)
            },
        )
    }

    AlertDialog(
        onDismissRequest = {
            if (!busy.value) {
                if (recording.value) recorder.cancel()
                onDismiss()
            }
        },
        title = { Text("Voice status") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // busy is checked before recording, so the posting text wins when both are true.
                Text(
                    when {
                        busy.value -> "Posting voice status…"
                        recording.value -> "Recording… tap Stop to post"
                        else -> "Record a short voice status (up to ~30s recommended)."
                    },
                    style = MaterialTheme.typography.bodyMedium,
                )
                if (busy.value) {
                    Row(
                        modifier = Modifier.padding(top = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                        )
                        Text(
                            "Posting…",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                // Record appears only when idle; during an upload with recording off, neither main
                // button is shown.
                if (!recording.value && !busy.value) {
                    Button(
                        onClick = {
                            dismissHonesty()
                            startRecording()
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Record")
                    }
                } else if (recording.value) {
                    Button(
                        onClick = { stopAndPost() },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy.value,
                    ) {
                        Text("Stop & post")
                    }
                }
                val soft = softWarn.value
                // The draft notice appears only while error is null; post sets both values on
                // failure, so the error row is what shows first.
                if (soft != null && error.value == null) {
                    // Draft kept after a failed post: offer retry or discard.
                    Text(
                        soft,
                        color = MaterialTheme.colorScheme.tertiary,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                        TextButton(
                            onClick = { pendingPost.value?.let { post(it) } },
                            enabled = !busy.value && !recording.value && pendingPost.value != null,
                        ) { Text("Keep") }
                        TextButton(
                            onClick = { dismissHonesty() },
                            enabled = !busy.value && !recording.value,
                        ) { Text("Discard") }
                    }
                }
                // The retry button's label and action follow lastFailKind: "post" shows "Retry"
                // and re-posts the draft, and any other value shows "Try again" and records again.
                error.value?.let {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                        // Retry whichever step failed last.
                        TextButton(
                            onClick = {
                                when (lastFailKind.value) {
                                    "post" -> pendingPost.value?.let { result -> post(result) }
                                    else -> startRecording()
                                }
                            },
                            enabled = !busy.value && !recording.value,
                        ) { Text(if (lastFailKind.value == "post") "Retry" else "Try again") }
                        TextButton(
                            onClick = { dismissHonesty() },
                            enabled = !busy.value && !recording.value,
                        ) { Text("Dismiss") }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = {
                if (recording.value) recorder.cancel()
                onDismiss()
            }, enabled = !busy.value) { Text("Dismiss") }
        },
    )
}

/** Resets all failure state and deletes any kept draft file (the voice dialog's dismissHonesty). */
internal fun dismissHonesty(
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    pendingPost: MutableState<VoiceNoteRecorder.Result?>,
) {
    // Same reset as the dialog's local dismissHonesty: the three messages are cleared and the
    // draft file is deleted before the reference is dropped.
    error.value = null
    softWarn.value = null
    lastFailKind.value = null
    pendingPost.value?.file?.delete()
    pendingPost.value = null
}

/** The voice dialog's startRecording: the rationale first without the permission, else a new recording. */
internal fun startRec(
    context: Context,
    recorder: VoiceNoteRecorder,
    showMicRationale: MutableState<Boolean>,
    recording: MutableState<Boolean>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    pendingPost: MutableState<VoiceNoteRecorder.Result?>,
) {
    // Without RECORD_AUDIO this only flags the rationale and leaves recorder and failure state
    // unchanged.
    if (!AppPermissions.has(context, Manifest.permission.RECORD_AUDIO)) {
        showMicRationale.value = true
        return
    }
    when (val result = recorder.start()) {
        is VoiceNoteRecorder.StartResult.Ok -> {
            recording.value = true
            error.value = null
            softWarn.value = null
            lastFailKind.value = null
            // A successful start discards any previous draft, deleting its file before clearing
            // pendingPost.
            pendingPost.value?.file?.delete()
            pendingPost.value = null
        }
        is VoiceNoteRecorder.StartResult.Fail -> {
            error.value = result.reason
            // A start failure keeps any existing draft and only records the reason with kind
            // "start".
            lastFailKind.value = "start"
        }
    }
}

/** The voice dialog's post: uploads [result]; a failure keeps the clip for Retry. */
internal fun postResult(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    statuses: StatusRepository,
    onPosted: () -> Unit,
    onDismiss: () -> Unit,
    pendingPost: MutableState<VoiceNoteRecorder.Result?>,
    lastFailKind: MutableState<String?>,
    result: VoiceNoteRecorder.Result,
) {
    // busy is set synchronously, before the launched coroutine runs, so callers that check busy
    // right after this call see the upload as in progress.
    busy.value = true
    error.value = null
    softWarn.value = null
    scope.launch {
        delay(80)
        runCatching { statuses.postVoice(result.file) }
            .onSuccess {
                pendingPost.value = null
                onPosted()
                onDismiss()
            }
            .onFailure {
                // On failure the clip is kept so a later call can post the same file again; kind
                // "post" marks it for Retry.
                pendingPost.value = result
                softWarn.value = "Couldn't post · draft kept"
                error.value = ApiError.message(it).ifBlank { "Couldn't post voice status." }
                lastFailKind.value = "post"
            }
        // busy is cleared after both the success and failure branches have run.
        busy.value = false
    }
}

/** The voice dialog's stopAndPost: stops the recording and posts it; a too-short one is reported. */
internal fun stopAndPost(
    recorder: VoiceNoteRecorder,
    recording: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    pendingPost: MutableState<VoiceNoteRecorder.Result?>,
    scope: CoroutineScope,
    statuses: StatusRepository,
    onPosted: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Returns early when not recording or while an upload is running, the same guard as the
    // dialog's stopAndPost.
    if (!recording.value || busy.value) return
    recording.value = false
    val result = recorder.stop()
    if (result == null) {
        error.value = "Recording too short — hold longer."
        softWarn.value = null
        // The "short" kind sends a later retry to startRec rather than to postResult, since there
        // is no clip to send.
        lastFailKind.value = "short"
        return
    }
    pendingPost.value = result
    lastFailKind.value = null
    // The result is stored in pendingPost before the upload, so the clip stays reachable as a
    // draft if posting fails.
    postResult(scope, busy, error, softWarn, statuses, onPosted, onDismiss, pendingPost, lastFailKind, result)
}
