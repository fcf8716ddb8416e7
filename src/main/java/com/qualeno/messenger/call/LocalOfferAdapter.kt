/*
 * Handles the outcome of setting the local SDP offer: after disposal, success changes nothing
 * while failure still clears the offer flag; otherwise success sets the flag and passes the offer
 * text on, and failure reports an error.
 */
package com.qualeno.messenger.call

import org.webrtc.SessionDescription

private class LocalOfferAdapter(
    private val session: WebRtcSession,
    private val cleanLocal: SessionDescription,
) : WebRtcSession.SdpAdapter("setLocalOffer") {
    override fun onSetSuccess() {
        if (session.disposed) return
        session.offerSent = true
        session.listener.onLocalOffer(cleanLocal.description)
    }

    override fun onSetFailure(error: String?) {
        super.onSetFailure(error)
        session.offerSent = false
        if (!session.disposed) session.listener.onError("setLocalOffer failed: ${error ?: "unknown"}")
    }
}
