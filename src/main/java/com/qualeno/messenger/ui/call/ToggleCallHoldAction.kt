/*
 * Flips the call's hold state by forwarding its state holders to toggleCallHold each time this
 * no-argument callback runs. liveKitAdapter is nullable and is passed as is, together with isSfu
 * as isGroup. A null adapter therefore reaches the callee unchanged, and handling it is left to
 * that function. The fields are held by reference, so anything toggleCallHold stores in these
 * holders during one toggle is still there when the next toggle runs.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession

/**
 * Alterna el hold de la llamada.
 */
internal class ToggleCallHoldAction(
    private val isSfu: Boolean,
    private val liveKitAdapter: LiveKitSfuRoomAdapter?,
    private val holdBusy: MutableState<Boolean>,
    private val holdHint: MutableState<String?>,
    private val errorMessage: MutableState<String?>,
    private val inPipMode: MutableState<Boolean>,
    private val callMinimized: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val sfuState: MutableState<String>,
    private val sessionState: MutableState<WebRtcSession?>,
    private val onHold: MutableState<Boolean>,
    private val micOn: MutableState<Boolean>,
    private val micBeforeHold: MutableState<Boolean>,
    private val cameraOn: MutableState<Boolean>,
    private val cameraBeforeHold: MutableState<Boolean>,
    private val screenSharing: MutableState<Boolean>,
    private val torchOn: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Every binding is by parameter name, so these mapping lines, not the field order, decide
     * which holder each toggleCallHold parameter receives. Check them here when adding or renaming
     * a field.
     */
    override fun invoke() = toggleCallHold(
        isGroup = isSfu,
        adapter = liveKitAdapter,
        holdSwitching = holdBusy,
        holdTip = holdHint,
        holdMessage = errorMessage,
        pipActive = inPipMode,
        expanded = callMinimized,
        callStatus = status,
        roomStatus = sfuState,
        webRtcSession = sessionState,
        onHold = onHold,
        savedCameraEnabled = micOn,
        cameraRestore = micBeforeHold,
        savedMicEnabled = cameraOn,
        micRestore = cameraBeforeHold,
        sfuActive = screenSharing,
        pendingResume = torchOn,
    )
}
