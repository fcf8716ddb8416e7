/*
 * A disposal hook for a Compose DisposableEffect: when the effect is disposed, it cancels the
 * voice recorder, but only if recording is still true.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.VoiceNoteRecorder

private class RecordingDisposable(
    private val recorder: VoiceNoteRecorder,
    private val recording: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        if (recording.value) recorder.cancel()
    }
}
