/*
 * Invoking this callback cancels the voice note recorder only while the shared recording flag is
 * set, and then always calls the dismiss callback.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.VoiceNoteRecorder

internal class CancelAndDismissAction(
                                      private val recorder: VoiceNoteRecorder,
                                      private val onDismiss: () -> Unit,
                                      private val recording: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // The flag is read when the callback runs, so a recording that has already stopped is not
        // cancelled again.
        if (readRecording(recording)) recorder.cancel()
        onDismiss()
    }
}

private fun readRecording(recording: MutableState<Boolean>): Boolean = recording.value
