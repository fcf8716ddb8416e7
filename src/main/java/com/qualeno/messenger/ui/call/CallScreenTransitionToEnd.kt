/*
 * Ends a call after reporting its metrics, then returns the call that the repository's end gives
 * back.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import kotlinx.coroutines.CoroutineScope

suspend fun transitionToEndScreen(
    uuid: String,
    disconnectReason: String,
    calls: CallRepository,
    mediaMode: String,
    roomMode: String,
    scope: CoroutineScope,
    metricsSent: MutableState<Boolean>,
    iceState: MutableState<String>,
    call: MutableState<CallDto?>,
    acceptedAtMs: MutableLongState,
    callStartedAtMs: MutableLongState,
    firstMediaAtMs: MutableLongState,
    connectedAtMs: MutableLongState,
): CallDto? {
    // Metrics are sent before end is called. The timestamps map onto differently named parameters;
    // for example, connectedAtMs is passed as callStartMs and callStartedAtMs as ringStartMs.
    sendMetrics(
        mediaMode = mediaMode,
        defaultRoomMode = roomMode,
        scope = scope,
        metricsSent = metricsSent,
        iceState = iceState,
        callState = call,
        acceptMs = acceptedAtMs,
        ringStartMs = callStartedAtMs,
        firstMediaMs = firstMediaAtMs,
        callStartMs = connectedAtMs,
        repository = calls,
        uuid = uuid,
        disconnectReason = disconnectReason,
    )
    return calls.end(uuid)
}
