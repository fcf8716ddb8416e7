/*
 * Wraps the end-of-call transition as a no-argument callback, so the hang-up control can be given
 * one object instead of a lambda that captures about two dozen values. The constructor captures
 * Compose state holders, the ring player, the call repository and the fixed call settings; invoke
 * passes them all, in a fixed order, to transitionToEndScreen along with the reason string
 * "hangup".
 */
package com.qualeno.messenger.ui.call

import com.qualeno.messenger.data.api.CallDto

/**
 * Each MutableState and MutableLongState field is a shared holder, not a snapshot, so whatever
 * transitionToEndScreen writes to it is seen by every composable that reads the same holder.
 * mediaMode, roomMode and incomingCallUuid stay fixed for the life of the instance.
 */
private class HangupEndAction(
    private val localEndedLatch: java.util.concurrent.atomic.AtomicBoolean,
    private val callRingPlayer: com.qualeno.messenger.call.CallRingPlayer,
    private val incomingCallUuid: String,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val localEnded: androidx.compose.runtime.MutableState<Boolean>,
    private val iceState: androidx.compose.runtime.MutableState<String>,
    private val call: androidx.compose.runtime.MutableState<CallDto?>,
    private val context: android.content.Context,
    private val session: androidx.compose.runtime.MutableState<com.qualeno.messenger.call.WebRtcSession?>,
    private val sfuAdapter: com.qualeno.messenger.call.SfuRoomAdapter,
    private val callMinimized: androidx.compose.runtime.MutableState<Boolean>,
    private val connectedAtMs: androidx.compose.runtime.MutableLongState,
    private val finalDurationSec: androidx.compose.runtime.MutableLongState,
    private val status: androidx.compose.runtime.MutableState<String>,
    private val endingBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val calls: com.qualeno.messenger.data.CallRepository,
    private val mediaMode: String,
    private val roomMode: String,
    private val metricsSent: androidx.compose.runtime.MutableState<Boolean>,
    private val acceptedAtMs: androidx.compose.runtime.MutableLongState,
    private val callStartedAtMs: androidx.compose.runtime.MutableLongState,
    private val firstMediaAtMs: androidx.compose.runtime.MutableLongState,
    private val qualityRating: androidx.compose.runtime.MutableState<Int?>,
    private val ratingSubmitted: androidx.compose.runtime.MutableState<Boolean>,
    private val ratingInfo: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    // The arguments are positional, so their order must match transitionToEndScreen's parameter
    // list. The trailing "hangup" is the only argument that does not come from a field.
    override fun invoke() = com.qualeno.messenger.ui.call.transitionToEndScreen(
        localEndedLatch, callRingPlayer, incomingCallUuid, scope, localEnded, iceState, call, context, session, sfuAdapter, callMinimized, connectedAtMs, finalDurationSec, status, endingBusy, calls, mediaMode, roomMode, metricsSent, acceptedAtMs, callStartedAtMs, firstMediaAtMs, qualityRating, ratingSubmitted, ratingInfo, "hangup",
    )
}
