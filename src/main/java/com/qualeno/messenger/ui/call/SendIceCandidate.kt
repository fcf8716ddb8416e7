/*
 * Posts one local ICE candidate as an "ice" signal through postCallSignalRetry, as a map of the
 * candidate string, sdpMid and sdpMLineIndex.
 */
package com.qualeno.messenger.ui.call

import android.util.Log
import com.qualeno.messenger.data.CallRepository

internal suspend fun sendIceCandidate(
    calls: CallRepository,
    uuid: String,
    candidate: String,
    sdpMid: String?,
    sdpMLineIndex: Int
) {
    val iceBody = mapOf(
        "candidate" to candidate,
        "sdpMid" to sdpMid,
        "sdpMLineIndex" to sdpMLineIndex
    )
    val ok = postCallSignalRetry(calls, uuid, "ice", iceBody, 2)
    if (!ok) {
        // A failed send is only logged, with the candidate's length rather than its text.
        Log.w("CallScreen", "ICE signal soft-fail candidateLen=${candidate.length}")
    }
}
