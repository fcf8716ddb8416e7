/*
 * Posts the local SDP answer as an "answer" signal and, when posting fails, rolls back the state
 * that marks the remote offer as handled.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.CallRepository

/** Sends the local answer; on failure, re-queues the pending remote offer so it is applied again. */
internal suspend fun sendLocalAnswer(
    calls: CallRepository,
    uuid: String,
    sdp: String,
    sessionState: MutableState<WebRtcSession?>,
    errorState: MutableState<String?>,
    pendingRemoteOffer: MutableState<String?>,
    offerApplied: MutableState<Boolean>,
    offerApplyInFlight: MutableState<Boolean>
) {
    val ok = postCallSignalRetry(
        calls,
        uuid,
        "answer",
        mapOf("sdp" to sdp, "type" to "answer")
    )
    if (!ok) {
        // The session's answer-sent mark is cleared before the error is shown.
        sessionState.value?.clearAnswerSent()
        errorState.value = humanCallError("Could not send call answer — retrying…")
        val offer = pendingRemoteOffer.value
        // offerApplied and offerApplyInFlight are reset only when a non-blank offer is stored;
        // otherwise only the error is set.
        if (!offer.isNullOrBlank()) {
            offerApplied.value = false
            offerApplyInFlight.value = false
            pendingRemoteOffer.value = offer
        }
    }
}
