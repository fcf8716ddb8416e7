/*
 * Handles the result of applying a remote SDP: success flushes queued remote ICE candidates,
 * notifies the listener, attaches the remote video sink on the main thread and, for an offer,
 * starts an answer; failure schedules delayed retries through the session until the attempt
 * counter runs out.
 */
package com.qualeno.messenger.call

import android.util.Log
import org.webrtc.SessionDescription

/** Applies a remote SDP; on a parse failure retries with a sanitized copy, otherwise retries once as-is. */
private class RemoteSdpApplyAdapter(
    private val logTag: String,
    private val type: SessionDescription.Type,
    private val session: WebRtcSession,
    private val typeName: String,
    private val attempt: Int,
    private val sdp: String,
) : WebRtcSession.SdpAdapter(logTag) {
    override fun onSetSuccess() {
        if (type == SessionDescription.Type.OFFER) {
            session.answerSent = false
        }
        session.flushPendingRemoteIce()
        session.listener.onRemoteDescriptionApplied(typeName)
        session.mainHandler.post { session.ensureRemoteVideoSink() }
        if (type == SessionDescription.Type.OFFER) session.createAnswer()
    }

    override fun onSetFailure(error: String?) {
        super.onSetFailure(error)
        if (session.disposed) return
        val safeErr = error.orEmpty()
        // Errors mentioning NULL or parse get up to two sanitized retries after 200 ms: attempt 0
        // retries with the logged crlf flag false, attempt 1 with it true, and attempt 2 falls
        // through to the final failure report.
        if (attempt < 2 && (safeErr.contains("NULL", ignoreCase = true) || safeErr.contains("parse", ignoreCase = true))) {
            val retry = WebRtcSession.sanitizeSdp(sdp, attempt != 0)
            Log.w("WebRtcSession", "$logTag retry sanitize after fail: $error attempt=$attempt crlf=${attempt != 0} len=${retry.length}")
            session.mainHandler.postDelayed({ session.applyRemoteSdp(type, retry, attempt + 1) }, 200)
            return
        }
        // Other errors retry unchanged only from attempt 0, after 350 ms; attempt 1 or later is
        // reported as failed.
        if (attempt < 1) {
            Log.w("WebRtcSession", "$logTag retry after fail: $error")
            session.mainHandler.postDelayed({ session.applyRemoteSdp(type, sdp, attempt + 1) }, 350)
        } else {
            val msg = "$logTag failed: ${error ?: "unknown"}"
            session.listener.onRemoteDescriptionFailed(typeName, msg)
            session.listener.onError(msg)
        }
    }
}
