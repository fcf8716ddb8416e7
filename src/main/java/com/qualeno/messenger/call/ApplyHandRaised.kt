/*
 * Raises or lowers the local hand through two channels: a "hand_raised" attribute ("1" or "0") and
 * a reliable JSON message on topic "hst.hand". If at least one channel succeeds, it updates the
 * hand flag, its observable flows and the set of raised-hand identities, then refreshes
 * participants. If both fail, it publishes an error text instead.
 */
package com.qualeno.messenger.call

import android.util.Log
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.track.DataPublishReliability

/**
 * Raises or lowers the local hand via a participant attribute and a reliable data message.
 */
internal suspend inline fun LiveKitSfuRoomAdapter.applyHandRaised(
    raised: Boolean,
    localId: String,
    local: LocalParticipant,
) {
    // runCatching turns a thrown error into false, so a failed attribute update still lets the
    // data message be tried.
    val attrOk = runCatching {
        local.updateAttributes(mapOf("hand_raised" to if (raised) "1" else "0"))
        true
    }.getOrElse {
        Log.w("LiveKitSfu", "updateAttributes hand: ${it.message}")
        false
    }
    val dataOk = runCatching {
        local.publishData(
            ("{\"t\":\"hand\",\"v\":${if (raised) 1 else 0},\"id\":\"$localId\"}")
                .toByteArray(),
            topic = "hst.hand",
            reliability = DataPublishReliability.RELIABLE,
        ); true
    }.getOrElse {
        Log.w("LiveKitSfu", "publishData hand: ${it.message}"); false
    }
    // The change counts as applied if either the attribute or the data message went through.
    val ok = attrOk || dataOk
    Log.i("LiveKitSfu", "CALLFIX C-T28 setHandRaised raised=$raised attrOk=$attrOk dataOk=$dataOk")
    if (ok) {
        localHandRaised = raised
        _localHandRaised.value = raised
        if (raised) handRaisedIdentities += localId
        else handRaisedIdentities -= localId
        _handRaiseError.value = null
        refreshParticipants()
    } else {
        _handRaiseError.value = "Couldn’t update raise-hand — try again when the room is connected."
    }
    // The busy flag and its flow are cleared after success and after failure alike.
    handRaiseBusy = false
    _handRaiseBusy.value = false
}
