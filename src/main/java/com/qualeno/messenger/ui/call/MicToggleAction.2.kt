package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallHoldHonesty
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession

/**
 * Alterna el micrófono; en hold solo muestra la pista de hold.
 */
internal class MicToggleAction(
    private val liveKitAdapter: LiveKitSfuRoomAdapter?,
    private val onHold: MutableState<Boolean>,
    private val screenSharing: MutableState<Boolean>,
    private val holdHint: MutableState<String?>,
    private val micOn: MutableState<Boolean>,
    private val sessionState: MutableState<WebRtcSession?>,
) : () -> Unit {
    override fun invoke() {
        if (onHold.value) {
            // On hold the mic is left alone and only a tip is shown. micBeforeHold is always
            // passed as true here.
            holdHint.value = CallHoldHonesty.softTip(
                micBeforeHold = true,
                screenSharing = screenSharing.value,
            )
            return
        }
        // Flip the state first, so the session and the adapter both get the same new value.
        micOn.value = !micOn.value
        // A null session or adapter is skipped.
        sessionState.value?.setMicEnabled(micOn.value)
        liveKitAdapter?.setMicEnabled(micOn.value)
    }
}
