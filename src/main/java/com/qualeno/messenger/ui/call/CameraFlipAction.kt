/*
 * Returns a click handler that calls flipInCallCamera only when video was requested at call start
 * or has since been turned on during the call. enableVideo is captured once as a plain value, but
 * inCallVideo is read on each click, so a later in-call upgrade enables flipping without
 * rebuilding the handler.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession

/** The Call screen's camera-flip action, guarded by `if (enableVideo || inCallVideo)`. */
fun callScreenCameraFlipAction(enableVideo: Boolean, inCallVideo: MutableState<Boolean>, isSfu: Boolean, liveKitAdapter: LiveKitSfuRoomAdapter?, cameraTorchRetryKind: MutableState<String?>, cameraTorchBusy: MutableState<String?>, cameraTorchHint: MutableState<String?>, error: MutableState<String?>, status: MutableState<String>, inPipMode: MutableState<Boolean>, callMinimized: MutableState<Boolean>, onHold: MutableState<Boolean>, screenSharing: MutableState<Boolean>, cameraOn: MutableState<Boolean>, session: MutableState<WebRtcSession?>, torchOn: MutableState<Boolean>): () -> Unit = {
                            if (enableVideo || inCallVideo.value) {
                                // With enableVideo false and inCallVideo true, the flip still
                                // runs. With both false, the click does nothing. inCallVideo is
                                // passed after error here, unlike its place in this function's own
                                // parameters.
                                flipInCallCamera(enableVideo, isSfu, liveKitAdapter, cameraTorchRetryKind, cameraTorchBusy, cameraTorchHint, error, inCallVideo, status, inPipMode, callMinimized, onHold, screenSharing, cameraOn, session, torchOn)
                            }
                        }
