package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallHoldHonesty
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession

/** The Call screen's microphone-toggle action: while on hold it only shows the hold hint, otherwise it flips [micOn] and pushes it into the active SFU/P2P session. */
fun callScreenMicToggleAction(liveKitAdapter: LiveKitSfuRoomAdapter?, onHold: MutableState<Boolean>, screenSharing: MutableState<Boolean>, holdHint: MutableState<String?>, micOn: MutableState<Boolean>, session: MutableState<WebRtcSession?>): () -> Unit = {
                            if (onHold.value) { holdHint.value = CallHoldHonesty.softTip(onHold = true, screenSharing = screenSharing.value) } else {
                                // Flip first so that the P2P session and LiveKit both receive the
                                // new value, not the old one.
                                micOn.value = !micOn.value
                                // Both targets are pushed without checking isSfu; whichever of
                                // session or adapter is null is skipped.
                                session.value?.setMicEnabled(micOn.value)
                                // SFU 模式同步给 LiveKit（adapter 为 null 时跳过）
                                liveKitAdapter?.setMicEnabled(micOn.value)
                            }
                        }
