/*
 * Overflow-menu callback for noise reduction. It closes the menu, then forwards the noise, hold,
 * recording, captions, screen-share, call and session state to toggleNoiseSuppression. The shared
 * holders carry the result back to the screen, such as the NoiseSuppressionLabel text, which reads
 * noiseSuppressionOn.
 */
package com.qualeno.messenger.ui.call

import com.qualeno.messenger.data.api.CallDto

/**
 * recordingActive and captionsActive are read-only State, so the toggle can read them but cannot
 * change them through this object. echoCancellationOn holds a nullable Boolean, so null is a valid
 * state alongside on and off.
 */
internal class MoreMenuNoiseAction(
    private val moreOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val liveKitAdapter: com.qualeno.messenger.call.LiveKitSfuRoomAdapter?,
    private val roomMode: String,
    private val noiseBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val noiseHint: androidx.compose.runtime.MutableState<String?>,
    private val inPipMode: androidx.compose.runtime.MutableState<Boolean>,
    private val callMinimized: androidx.compose.runtime.MutableState<Boolean>,
    private val onHold: androidx.compose.runtime.MutableState<Boolean>,
    private val status: androidx.compose.runtime.MutableState<String>,
    private val recordingActive: androidx.compose.runtime.State<Boolean>,
    private val captionsActive: androidx.compose.runtime.State<Boolean>,
    private val screenSharing: androidx.compose.runtime.MutableState<Boolean>,
    private val noiseSuppressionOn: androidx.compose.runtime.MutableState<Boolean>,
    private val call: androidx.compose.runtime.MutableState<CallDto?>,
    private val echoCancellationOn: androidx.compose.runtime.MutableState<Boolean?>,
    private val session: androidx.compose.runtime.MutableState<com.qualeno.messenger.call.WebRtcSession?>,
) : () -> Unit {
    override fun invoke() {
        // The menu is closed before the toggle so it is dismissed whatever the toggle does.
        moreOpen.value = false
        com.qualeno.messenger.ui.call.toggleNoiseSuppression(liveKitAdapter, roomMode, noiseBusy, error, noiseHint, inPipMode, callMinimized, onHold, status, recordingActive, captionsActive, screenSharing, noiseSuppressionOn, call, echoCancellationOn, session)
    }
}
