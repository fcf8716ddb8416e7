package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallAudioRoute
import com.qualeno.messenger.call.CallAudioRouter
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession

/** The Call screen's audio-route action, delegating to `callScreenToggleAudioRoute`. */
fun callScreenAudioRouteAction(audioRouter: CallAudioRouter, audioRouteBusy: MutableState<Boolean>, error: MutableState<String?>, audioRouteHint: MutableState<String?>, inPipMode: MutableState<Boolean>, callMinimized: MutableState<Boolean>, onHold: MutableState<Boolean>, status: MutableState<String>, audioRoutesAvailable: MutableState<List<CallAudioRoute>>, liveKitAdapter: LiveKitSfuRoomAdapter?, audioRoute: MutableState<CallAudioRoute>, session: MutableState<WebRtcSession?>, noiseSuppressionOn: MutableState<Boolean>, echoCancellationOn: MutableState<Boolean>, micOn: MutableState<Boolean>): () -> Unit = {
                            toggleAudioRoute(audioRouter, audioRouteBusy, error, audioRouteHint, inPipMode, callMinimized, onHold, status, audioRoutesAvailable, liveKitAdapter, audioRoute, session, noiseSuppressionOn, echoCancellationOn, micOn)
                        }
