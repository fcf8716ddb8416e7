package com.qualeno.messenger.ui.call

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallAudioRoute
import com.qualeno.messenger.call.CallAudioRouter
import com.qualeno.messenger.call.CallHoldHonesty
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession

/** The Call screen's camera-toggle action: while on hold it only shows the hold hint; otherwise it turns the camera off in the active SFU/P2P session, or, when the camera is off, runs the in-call camera turn-on flow. */
fun callScreenCameraToggleAction(isSfu: Boolean, liveKitAdapter: LiveKitSfuRoomAdapter?, onHold: MutableState<Boolean>, screenSharing: MutableState<Boolean>, holdHint: MutableState<String?>, cameraOn: MutableState<Boolean>, session: MutableState<WebRtcSession?>, context: Context, status: MutableState<String>, error: MutableState<String?>, pendingCameraUpgrade: MutableState<Boolean>, callPermCameraOnly: MutableState<Boolean>, showCallPermRationale: MutableState<Boolean>, inCallVideo: MutableState<Boolean>, audioRoute: MutableState<CallAudioRoute>, audioRouter: CallAudioRouter): () -> Unit = {
                            if (onHold.value) { holdHint.value = CallHoldHonesty.softTip(holding = true, screenSharing = screenSharing.value) } else if (cameraOn.value) {
                                // The flag is cleared before either path runs, so the UI shows the
                                // camera off even when the chosen adapter or session is null. Only
                                // one path is taken, chosen by isSfu, so in SFU mode with a null
                                // adapter nothing is sent to either target.
                                cameraOn.value = false
                                // SFU 模式关闭摄像头走 LiveKit API
                                if (isSfu) liveKitAdapter?.setCameraEnabled(false)
                                else session.value?.setCameraEnabled(false)
                            } else {
                                // 关闭态再开启：走通话内开启摄像头流程
                                turnOnInCallCamera(context, isSfu, liveKitAdapter, status.value, session.value, audioRouter, { error.value = it }, { pendingCameraUpgrade.value = it }, { callPermCameraOnly.value = it }, { showCallPermRationale.value = it }, { inCallVideo.value = it }, { cameraOn.value = it }, { audioRoute.value = it })
                            }
                        }
