/*
 * Wraps startRec as a no-argument callback, binding the context, the recorder and the shared
 * states for the mic rationale, recording flag, error, warning, failure kind and pending post.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.VoiceNoteRecorder

internal class StartRecordingAction(
                                    private val context: Context,
                                    private val recorder: VoiceNoteRecorder,
                                    private val showMicRationale: MutableState<Boolean>,
                                    private val recording: MutableState<Boolean>,
                                    private val error: MutableState<String?>,
                                    private val softWarn: MutableState<String?>,
                                    private val lastFailKind: MutableState<String?>,
                                    private val pendingPost: MutableState<VoiceNoteRecorder.Result?>) : () -> Unit {
    override fun invoke() {
        // RetryAction calls startRec with the same arguments, so a first start and a retry after a
        // short or failed start take one path.
        startRec(context, recorder, showMicRationale, recording, error, softWarn, lastFailKind, pendingPost)
    }
}
