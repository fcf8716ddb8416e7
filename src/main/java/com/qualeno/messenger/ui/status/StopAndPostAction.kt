/*
 * Wraps stopAndPost as a no-argument callback. It binds the recorder, the shared recording, busy,
 * error, warning, failure-kind and pending-post states, the coroutine scope and repository used
 * for posting, and the posted and dismiss callbacks.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.VoiceNoteRecorder
import kotlinx.coroutines.CoroutineScope

internal class StopAndPostAction(
                                 private val recorder: VoiceNoteRecorder,
                                 private val recording: MutableState<Boolean>,
                                 private val busy: MutableState<Boolean>,
                                 private val error: MutableState<String?>,
                                 private val softWarn: MutableState<String?>,
                                 private val lastFailKind: MutableState<String?>,
                                 private val pendingPost: MutableState<VoiceNoteRecorder.Result?>,
                                 private val scope: CoroutineScope,
                                 private val statuses: StatusRepository,
                                 private val onPosted: () -> Unit,
                                 private val onDismiss: () -> Unit) : () -> Unit {
    override fun invoke() {
        // Arguments are passed by position. Several share the type MutableState<String?>, so a
        // swapped pair would still compile.
        stopAndPost(recorder, recording, busy, error, softWarn, lastFailKind, pendingPost,
            scope, statuses, onPosted, onDismiss)
    }
}
