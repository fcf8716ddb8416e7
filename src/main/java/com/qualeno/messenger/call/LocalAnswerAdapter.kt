/*
 * Handles the outcome of setting the local SDP answer: success sets the session's answer flag and
 * failure clears it, even after disposal, while the listener gets the answer text or an error only
 * before disposal.
 */
package com.qualeno.messenger.call

import org.webrtc.SessionDescription

private class LocalAnswerAdapter(
    private val session: WebRtcSession,
    private val cleanLocal: SessionDescription,
) : WebRtcSession.SdpAdapter("setLocalAnswer") {
    override fun onSetSuccess() {
        session.answerSent = true
        if (!session.disposed) session.listener.onLocalAnswer(cleanLocal.description)
    }

    override fun onSetFailure(error: String?) {
        super.onSetFailure(error)
        session.answerSent = false
        if (!session.disposed) session.listener.onError("setLocalAnswer failed: ${error ?: "unknown"}")
    }
}
