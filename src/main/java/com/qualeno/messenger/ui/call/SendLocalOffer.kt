/*
 * Posts the local SDP offer, tagged with the media mode, as an "offer" signal, and sets offerSent
 * only when posting succeeds.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.CallRepository
import kotlinx.coroutines.delay

/** Sends the local offer; marks it sent on success, otherwise creates a fresh offer after a short delay. */
internal suspend fun sendLocalOffer(
    calls: CallRepository,
    uuid: String,
    sdp: String,
    mediaMode: String,
    offerSent: MutableState<Boolean>,
    sessionState: MutableState<WebRtcSession?>,
    errorState: MutableState<String?>
) {
    val ok = postCallSignalRetry(
        calls,
        uuid,
        "offer",
        mapOf("sdp" to sdp, "type" to "offer", "media_mode" to mediaMode)
    )
    if (ok) {
        offerSent.value = true
    } else {
        sessionState.value?.clearOfferSent()
        errorState.value = humanCallError("Could not send call offer — retrying…")
        // After a 500 ms pause a new offer is made on whatever session is current then. No offer
        // is made if the session is null, and runCatching swallows a failing createOffer.
        delay(500)
        runCatching { sessionState.value?.createOffer(true) }
    }
}
