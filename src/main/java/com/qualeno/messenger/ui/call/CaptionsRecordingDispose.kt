/*
 * Releases the call's live captions and local recording when the effect ends. It first restores
 * the default orientation if the context is an Activity; with any other context, that step is
 * skipped.
 */
package com.qualeno.messenger.ui.call

import android.app.Activity
import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

import com.qualeno.messenger.call.CallLiveCaptions
import com.qualeno.messenger.call.CallLocalRecording
import com.qualeno.messenger.call.CallOrientation

internal class CaptionsRecordingDispose(
    private val context: Context,
    private val callCaptions: CallLiveCaptions,
    private val callRecording: CallLocalRecording,
) : DisposableEffectResult {
    override fun dispose() {
        (context as? Activity)?.let(CallOrientation::restoreDefault)
        callCaptions.release()
        callRecording.release()
    }
}
