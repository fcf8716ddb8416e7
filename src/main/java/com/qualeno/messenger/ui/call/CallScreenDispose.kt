/*
 * Tears down the call screen when its composition effect ends. It releases the WebRTC session, the
 * SFU connection, the foreground service, the notification and the audio routing. It then reports
 * call metrics and, if the call is still in progress, ends it on the server. The call and status
 * are read once at the start, and every later step works from those snapshots.
 */
package com.qualeno.messenger.ui.call

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.call.CallAudioRouter
import com.qualeno.messenger.call.CallForegroundService
import com.qualeno.messenger.call.SfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CallScreenDispose(
    private val sfuAdapter: SfuRoomAdapter,
    private val context: Context,
    private val audioRouter: CallAudioRouter,
    private val scope: CoroutineScope,
    private val callDelegate: MutableState<CallDto?>,
    private val statusDelegate: MutableState<String>,
    private val sessionDelegate: MutableState<WebRtcSession?>,
    private val mediaMode: String,
    private val roomMode: String,
    private val metricsSent: MutableState<Boolean>,
    private val iceState: MutableState<String>,
    private val acceptedAtMs: MutableLongState,
    private val callStartedAtMs: MutableLongState,
    private val firstMediaAtMs: MutableLongState,
    private val connectedAtMs: MutableLongState,
    private val calls: CallRepository,
) : DisposableEffectResult {
    override fun dispose() {
        // The snapshots are taken before any teardown, so the metrics' disconnect reason and the
        // end decision reflect the state at the moment of disposal.
        val callSnap = callDelegate.value
        val uuidSnap = callSnap?.uuid
        val statusSnap = statusDelegate.value
        sessionDelegate.value?.dispose()
        // Clearing the state after dispose keeps anything that reads sessionDelegate from reaching
        // a disposed session.
        sessionDelegate.value = null
        sfuAdapter.disconnect()
        CallForegroundService.stop(context)
        dismissCallNotification(context, uuidSnap)
        audioRouter.release()
        // With no call or no uuid, both the metrics and the server end request are skipped.
        uuidSnap?.let { uuid ->
            sendMetrics(
                mediaMode = mediaMode,
                defaultRoomMode = roomMode,
                scope = scope,
                metricsSent = metricsSent,
                iceState = iceState,
                callState = callDelegate,
                acceptMs = acceptedAtMs,
                ringStartMs = callStartedAtMs,
                firstMediaMs = firstMediaAtMs,
                callStartMs = connectedAtMs,
                repository = calls,
                uuid = uuid,
                disconnectReason = statusSnap,
            )
            // The call is still live: end it on the server.
            if (statusSnap in listOf("ringing", "accepted", "connected", "reconnecting")) {
                // For example, a snapshot of "reconnecting" launches the end request, while any
                // status outside the four listed does not. The request runs in scope, so it starts
                // only while that scope is active.
                scope.launch {
                    endCallQuietly(calls, uuid)
                }
            }
        }
    }
}
