/*
 * Builds the three entries of the Call screen's overflow menu: noise reduction, hold/resume and
 * camera flip. Each label is read from a shared state holder, so it updates on recomposition. Each
 * click handler is made during composition by an action factory. The factory is given the same
 * MutableState holders the rest of the call screen uses, so a click writes into that shared state
 * rather than into local copies. Every factory also receives moreOpen, the menu's open flag.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.api.CallDto

/**
 * Items of the Call screen's "More" overflow dropdown menu: noise suppression, hold and camera.
 * The dropdown menu that supplies this [ColumnScope] stays in [CallScreen].
 */
@Composable
fun ColumnScope.CallScreenDropdownContent(
    noiseSuppressionOn: MutableState<Boolean>,
    moreOpen: MutableState<Boolean>,
    liveKitAdapter: LiveKitSfuRoomAdapter?,
    roomMode: String,
    noiseBusy: MutableState<Boolean>,
    error: MutableState<String?>,
    noiseHint: MutableState<String?>,
    inPipMode: MutableState<Boolean>,
    callMinimized: MutableState<Boolean>,
    onHold: MutableState<Boolean>,
    status: MutableState<String>,
    recordingActive: State<Boolean>,
    captionsActive: State<Boolean>,
    screenSharing: MutableState<Boolean>,
    call: MutableState<CallDto?>,
    echoCancellationOn: MutableState<Boolean?>,
    session: MutableState<WebRtcSession?>,
    isSfu: Boolean,
    holdBusy: MutableState<Boolean>,
    holdHint: MutableState<String?>,
    sfuState: MutableState<String>,
    micOn: MutableState<Boolean>,
    micBeforeHold: MutableState<Boolean>,
    cameraOn: MutableState<Boolean>,
    cameraBeforeHold: MutableState<Boolean>,
    torchOn: MutableState<Boolean>,
    enableVideo: Boolean,
    cameraTorchRetryKind: MutableState<String?>,
    cameraTorchBusy: MutableState<String?>,
    cameraTorchHint: MutableState<String?>,
    inCallVideo: MutableState<Boolean>,
) {
                // The label shows On or Off from noiseSuppressionOn. Recording and captions are
                // passed as read-only State, so this action can only read them. The remaining
                // holders are passed as MutableState.
                DropdownMenuItem(
                    text = { Text(if (noiseSuppressionOn.value) "Reduce noise · On" else "Reduce noise · Off") },
                    onClick = MoreMenuNoiseAction(
                        moreOpen, liveKitAdapter, roomMode, noiseBusy, error, noiseHint, inPipMode,
                        callMinimized, onHold, status, recordingActive, captionsActive, screenSharing,
                        noiseSuppressionOn, call, echoCancellationOn, session,
                    ),
                )
                // The label reads Resume while onHold is true and Hold otherwise. micBeforeHold
                // and cameraBeforeHold are passed next to micOn and cameraOn, so the action can
                // see both the current and the saved values.
                DropdownMenuItem(
                    text = { Text(if (onHold.value) "Resume" else "Hold") },
                    onClick = MoreMenuHoldAction(
                        moreOpen, isSfu, liveKitAdapter, holdBusy, holdHint, error, inPipMode,
                        callMinimized, status, sfuState, session, onHold, micOn, micBeforeHold,
                        cameraOn, cameraBeforeHold, screenSharing, torchOn,
                    ),
                )
                // The label is fixed, and this item is listed even when video is off. enableVideo
                // and inCallVideo are only handed to the action here.
                DropdownMenuItem(
                    text = { Text("Flip camera") },
                    onClick = MoreMenuFlipCameraAction(
                        moreOpen, enableVideo, isSfu, liveKitAdapter, cameraTorchRetryKind,
                        cameraTorchBusy, cameraTorchHint, error, inCallVideo, status, inPipMode,
                        callMinimized, onHold, screenSharing, cameraOn, session, torchOn,
                    ),
                )
}
