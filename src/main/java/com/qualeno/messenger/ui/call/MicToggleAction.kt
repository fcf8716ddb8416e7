package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallHoldHonesty
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession

/** The Call screen's microphone-toggle action: while on hold it only shows the hold hint, otherwise it flips [micOn] and pushes it into the active SFU/P2P session. */
fun callScreenMicToggleAction(liveKitAdapter: LiveKitSfuRoomAdapter?, onHold: MutableState<Boolean>, screenSharing: MutableState<Boolean>, holdHint: MutableState<String?>, micOn: MutableState<Boolean>, session: MutableState<WebRtcSession?>): () -> Unit = {
                            if (onHold.value) { holdHint.value = CallHoldHonesty.softTip(holding = true, screenSharing = screenSharing.value) } else {
                                // Flip first so that the P2P session and LiveKit both receive the
                                // new value, not the old one.
                                micOn.value = !micOn.value
                                // Both targets are pushed without checking isSfu; whichever of
                                // session or adapter is null is skipped.
                                session.value?.setMicEnabled(micOn.value)
                                // SFU 模式同步给 LiveKit（adapter 为 null 时跳过）
                                liveKitAdapter?.setMicEnabled(micOn.value)
                            }
                        }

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
                holding = true,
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
