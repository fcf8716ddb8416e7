/*
 * Cleanup for a Compose DisposableEffect: when the effect leaves, it cancels any recording still
 * running and deletes the file of a result left in pending post.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.VoiceNoteRecorder

public class VoiceStatusDisposable(
                                   private val recorder: VoiceNoteRecorder,
                                   private val recording: MutableState<Boolean>,
                                   private val pendingPost: MutableState<VoiceNoteRecorder.Result?>) : DisposableEffectResult {
    override fun dispose() {
        // Cancel runs only while the recording flag is set, so a recorder that has already stopped
        // is not cancelled again.
        if (readRecording(recording)) recorder.cancel()
        // A recorded clip that was never posted is discarded.
        readPendingPost(pendingPost)?.file?.delete()
    }
}

private fun readRecording(recording: MutableState<Boolean>): Boolean = recording.value

private fun readPendingPost(pendingPost: MutableState<VoiceNoteRecorder.Result?>): VoiceNoteRecorder.Result? = pendingPost.value
