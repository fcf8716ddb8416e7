/*
 * A retry callback that picks its step from the shared last failure kind. A failed "post" resends
 * the kept result, "short" or "start" restarts recording, and any other value, null included, goes
 * to dismissHonesty. It must share the same MutableState instances as the other status actions so
 * that it sees the failures they record.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.VoiceNoteRecorder
import kotlinx.coroutines.CoroutineScope

internal class RetryAction(
                           private val lastFailKind: MutableState<String?>,
                           private val pendingPost: MutableState<VoiceNoteRecorder.Result?>,
                           private val scope: CoroutineScope,
                           private val busy: MutableState<Boolean>,
                           private val error: MutableState<String?>,
                           private val softWarn: MutableState<String?>,
                           private val statuses: StatusRepository,
                           private val onPosted: () -> Unit,
                           private val onDismiss: () -> Unit,
                           private val context: Context,
                           private val recorder: VoiceNoteRecorder,
                           private val showMicRationale: MutableState<Boolean>,
                           private val recording: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // What a retry does depends on the kind of the last failure.
        when (readLastFailKind(lastFailKind)) {
            "post" -> {
                // A "post" failure with no kept result leaves nothing to resend, so recording
                // starts again instead.
                val saved = readPendingPost(pendingPost)
                if (saved != null) {
                    postResult(scope, busy, error, softWarn, statuses, onPosted, onDismiss, pendingPost, lastFailKind, saved)
                } else {
                    startRec(context, recorder, showMicRationale, recording, error, softWarn, lastFailKind, pendingPost)
                }
            }
            "short", "start" -> {
                // Error and failure kind are cleared before startRec, so the old message does not
                // stay on screen during the new attempt. startRec may set them again if that
                // attempt also fails.
                writeError(error, null)
                writeLastFailKind(lastFailKind, null)
                startRec(context, recorder, showMicRationale, recording, error, softWarn, lastFailKind, pendingPost)
            }
            else -> dismissHonesty(error, softWarn, lastFailKind, pendingPost)
        }
    }
}

private fun readLastFailKind(lastFailKind: MutableState<String?>): String? = lastFailKind.value

private fun readPendingPost(pendingPost: MutableState<VoiceNoteRecorder.Result?>): VoiceNoteRecorder.Result? = pendingPost.value

/**
 * Passing null clears the message.
 */
private fun writeError(error: MutableState<String?>, value: String?) { error.value = value }

private fun writeLastFailKind(lastFailKind: MutableState<String?>, value: String?) { lastFailKind.value = value }
