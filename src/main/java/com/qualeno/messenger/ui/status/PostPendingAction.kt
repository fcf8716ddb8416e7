/*
 * Sends the voice note result held in the shared pending post state to postResult, together with
 * the scope, busy, error, warning and failure-kind states, the repository and both callbacks. When
 * nothing is pending, invoking it does nothing.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.VoiceNoteRecorder
import kotlinx.coroutines.CoroutineScope

internal class PostPendingAction(
                                 private val pendingPost: MutableState<VoiceNoteRecorder.Result?>,
                                 private val scope: CoroutineScope,
                                 private val busy: MutableState<Boolean>,
                                 private val error: MutableState<String?>,
                                 private val softWarn: MutableState<String?>,
                                 private val statuses: StatusRepository,
                                 private val onPosted: () -> Unit,
                                 private val onDismiss: () -> Unit,
                                 private val lastFailKind: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        // The pending value is read when the callback runs, so a result stored after the callback
        // was built is still picked up. A null value skips the call.
        readPendingPost(pendingPost)?.let {
            postResult(scope, busy, error, softWarn, statuses, onPosted, onDismiss, pendingPost, lastFailKind, it)
        }
    }
}

private fun readPendingPost(pendingPost: MutableState<VoiceNoteRecorder.Result?>): VoiceNoteRecorder.Result? = pendingPost.value
