/*
 * Call-screen helpers that check and carry out in-call actions on Compose state: hold, local
 * recording, noise suppression, speaker/earpiece and Bluetooth routing, stopping a screen share,
 * permission requests and end-of-call teardown. Most actions check guards in a fixed order (busy,
 * PiP, collapsed, paused, not joined, conflicting feature). On the first hit they write a status
 * message and a soft tip, then return. Otherwise they set a busy flag, call the WebRtcSession or
 * the LiveKit adapter, clear the flag and update state. Dismiss helpers clear a message only when
 * it matches the exact guard texts, so those strings must stay identical between setters and
 * matchers.
 */
package com.qualeno.messenger.ui.call

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallHoldHonesty
import com.qualeno.messenger.call.CallNetworkQualityBadge
import com.qualeno.messenger.call.CallQualitySnapshot
import com.qualeno.messenger.call.CallReactionEvent
import com.qualeno.messenger.call.IceServerInventory
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.SfuParticipantUi
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.push.MessengerMessagingService
import androidx.compose.runtime.State
import com.qualeno.messenger.call.CallCaptionsHonesty
import com.qualeno.messenger.call.CallLiveCaptions
import com.qualeno.messenger.call.CallLocalRecording
import com.qualeno.messenger.call.CallNsQualityHonesty
import com.qualeno.messenger.call.CallRecordingHonesty
import com.qualeno.messenger.data.api.CallDto
import com.qualeno.messenger.call.CallAudioRoute
import com.qualeno.messenger.call.CallAudioRouteResult
import com.qualeno.messenger.call.CallAudioRouter
import com.qualeno.messenger.call.CallBtAudioRouteHonesty
import com.qualeno.messenger.call.CallSpeakerRouteHonesty
import com.qualeno.messenger.util.AppPermissions
import android.Manifest
import android.os.Build
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import com.qualeno.messenger.call.CallForegroundService
import com.qualeno.messenger.call.CallQualityRatingStore
import com.qualeno.messenger.call.CallRingPlayer
import com.qualeno.messenger.call.CallScreenShareHonesty
import com.qualeno.messenger.call.IncomingCallAudio
import com.qualeno.messenger.call.SfuRoomAdapter
import com.qualeno.messenger.data.CallRepository
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.Pair

/**
 * Returns the String held by the state. Reading value where Compose observes reads makes the
 * caller depend on later changes to that state. Every callScreenLambda helper in this group is
 * either a reader like this one or a one-line setter.
 */
private fun callScreenLambda240(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda243(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda246(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda249(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda252(state: MutableState<String>): String {
    return state.value
}

/**
 * Reads longValue, so the Long comes straight from the primitive holder with no boxing, unlike a
 * MutableState<Long>.
 */
private fun callScreenLambda255(state: MutableLongState): Long {
    return state.longValue
}

private fun callScreenLambda258(state: MutableLongState): Long {
    return state.longValue
}

private fun callScreenLambda261(state: MutableLongState): Long {
    return state.longValue
}

/**
 * Getter half of a Boolean reader/setter pair. toggleCallHold reads its PiP and expanded flags
 * through numbered readers of this shape.
 */
private fun callScreenLambda264(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Setter half: a plain write of the new flag. Whether readers recompose depends on the equality
 * policy chosen where the state was created.
 */
private fun callScreenLambda265(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda280(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda299(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda300(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda302(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda303(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda305(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda306(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Hands back the list object the state holds; this function makes no copy.
 */
private fun callScreenLambda308(state: MutableState<List<CallReactionEvent>>): List<CallReactionEvent> {
    return state.value;
}

private fun callScreenLambda311(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda314(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda315(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda317(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda320(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda321(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda323(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda326(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda327(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda329(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda330(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda332(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda333(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda335(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda338(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda339(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda341(state: MutableState<CallQualitySnapshot>): CallQualitySnapshot {
    return state.value;
}

private fun callScreenLambda344(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda345(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda347(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda350(state: MutableState<IceServerInventory>): IceServerInventory {
    return state.value;
}

private fun callScreenLambda353(state: MutableState<CallQualitySnapshot>): CallQualitySnapshot {
    return state.value;
}

private fun callScreenLambda356(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda359(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda360(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Boxed Int variant that reads a MutableState<Int>. The MutableIntState readers further down use
 * intValue instead.
 */
private fun callScreenLambda362(state: MutableState<Int>): Int {
    return state.value
}

private fun callScreenLambda363(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun callScreenLambda365(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda366(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda368(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda369(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Reads the primitive intValue of a MutableIntState.
 */
private fun callScreenLambda371(state: MutableIntState): Int {
    return state.intValue
}

private fun callScreenLambda374(state: MutableState<String>): String {
    return state.value
}

/**
 * Returns the whole Pair from a non-null state, unlike the nullable Pair state that setPair378
 * writes.
 */
private fun callScreenLambda377(state: MutableState<Pair<String, Boolean>>): Pair<String, Boolean> {
    return state.value;
}

private fun callScreenLambda380(state: MutableLongState): Long {
    return state.longValue
}

private fun callScreenLambda383(state: MutableIntState): Int {
    return state.intValue
}

private fun callScreenLambda386(state: MutableLongState): Long {
    return state.longValue
}

private fun callScreenLambda389(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda390(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda392(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda393(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda395(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda396(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda398(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda401(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda404(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda405(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda407(state: MutableState<Int>): Int {
    return state.value
}

private fun callScreenLambda408(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun callScreenLambda410(state: MutableState<CallNetworkQualityBadge>): CallNetworkQualityBadge {
    return state.value;
}

private fun callScreenLambda413(state: MutableIntState): Int {
    return state.intValue
}

private fun callScreenLambda416(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda417(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda419(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda420(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda422(state: MutableState<String>): String {
    return state.value
}

/**
 * Returns null when the state holds no participant.
 */
private fun callScreenLambda425(state: MutableState<SfuParticipantUi?>): SfuParticipantUi? {
    return state.value;
}

private fun callScreenLambda428(state: MutableState<SfuParticipantUi?>): SfuParticipantUi? {
    return state.value;
}

private fun callScreenLambda431(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda432(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda434(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda437(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda438(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda440(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda443(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda444(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda446(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda449(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda452(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda455(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda458(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda459(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda461(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun callScreenLambda462(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun callScreenLambda464(state: MutableState<String>): String {
    return state.value
}

private fun callScreenLambda467(state: MutableState<String>): String {
    return state.value
}

/**
 * Thin wrapper that passes the nullable call id straight to the messaging service's cancel.
 * transitionToEndScreen calls it with the call's uuid or with the fallback id.
 */
internal fun dismissCallNotification(context: Context, callId: String?) {
    MessengerMessagingService.cancelIncomingCallNotification(context, callId)
}

// True when the current hold message is one of the hold guard or failure notices.
internal fun holdHonestyFailed(holdMessage: MutableState<String?>): Boolean {
    // A null message counts as not failed, so dismiss leaves the message state alone on that path.
    val m = holdMessage.value ?: return false
    // The exact matches cover every guard and failure text toggleCallHold writes. The keyword test
    // below would miss "Still switching Hold…", because that text contains Hold but none of the
    // second keywords.
    if (m == "Still switching Hold…" || m == "Join the call before Hold." || m == "Exit PiP before Hold / Resume." || m == "Expand the call before Hold / Resume." || m == "Media isn’t ready — wait until Connected, then Hold." || m == "Group room isn’t ready — wait until connected, then Hold." || m == "Hold failed — try again (OEM / LiveKit may block).") {
        return true
    }
    // Fallback keyword test, all case-insensitive: true for any text with "Hold failed", or with
    // "Hold" plus one of PiP, Expand, Join, ready or OEM. Example: "Hold not ready yet" is true,
    // while "Call on hold" is false, so a plain status line survives dismiss.
    return m.contains("Hold failed", ignoreCase = true) || (m.contains("Hold", ignoreCase = true) && (m.contains("PiP", ignoreCase = true) || m.contains("Expand", ignoreCase = true) || m.contains("Join", ignoreCase = true) || m.contains("ready", ignoreCase = true) || m.contains("OEM", ignoreCase = true)))
}

/**
 * Clears the hold tip on every call, and the hold message only when holdHonestyFailed recognises
 * it.
 */
internal fun dismissHoldHonesty(holdMessage: MutableState<String?>, holdTip: MutableState<String?>) {
    // Only guard and failure texts are cleared; any other hold message stays on screen after
    // dismiss.
    if (holdHonestyFailed(holdMessage)) {
        holdMessage.value = null
    }
    // The tip is cleared on every dismiss, whatever the message was.
    holdTip.value = null
}

// Checks that hold can be switched now, flips hold on the group room or the direct session,
// and saves camera/mic on hold so they can be restored on resume.
internal fun toggleCallHold(isGroup: Boolean, adapter: LiveKitSfuRoomAdapter?, holdSwitching: MutableState<Boolean>, holdTip: MutableState<String?>, holdMessage: MutableState<String?>, pipActive: MutableState<Boolean>, expanded: MutableState<Boolean>, callStatus: MutableState<String>, roomStatus: MutableState<String>, webRtcSession: MutableState<WebRtcSession?>, onHold: MutableState<Boolean>, savedCameraEnabled: MutableState<Boolean>, cameraRestore: MutableState<Boolean>, savedMicEnabled: MutableState<Boolean>, micRestore: MutableState<Boolean>, sfuActive: MutableState<Boolean>, pendingResume: MutableState<Boolean>) {
    // Re-entry guard. holdSwitching is set before the media call and cleared on both the failure
    // and success paths, so a second tap during a switch only shows the busy tip. Each guard
    // passes true at a different position of softTip's fourteen flags to pick its tip.
    if (holdSwitching.value) {
        holdTip.value = CallHoldHonesty.softTip(false, false, true, false, false, false, false, false, false, false, false, false, false, false)
        holdMessage.value = "Still switching Hold…"
        return
    }
    // Guards run in this order and stop at the first hit: busy, PiP, expanded, call status, then
    // group-room or direct-media readiness.
    if (callScreenLambda326(pipActive)) {
        holdMessage.value = "Exit PiP before Hold / Resume."
        holdTip.value = CallHoldHonesty.softTip(false, false, false, false, false, false, false, false, true, false, false, false, false, false)
        return
    }
    // Blocks while the expanded flag reads true. The text shown is the expand message, which
    // holdHonestyFailed matches exactly.
    if (callScreenLambda329(expanded)) {
        holdMessage.value = "Expand the call before Hold / Resume."
        holdTip.value = CallHoldHonesty.softTip(false, false, false, false, false, false, false, false, false, true, false, false, false, false)
        return
    }
    // Only accepted, connected and reconnecting count as joined; for example, "ringing" gets the
    // join message.
    val statusNow = callStatus.value
    if (statusNow !in listOf("accepted", "connected", "reconnecting")) {
        holdMessage.value = "Join the call before Hold."
        holdTip.value = CallHoldHonesty.softTip(false, false, false, false, false, false, false, true, false, false, false, false, false, false)
        return
    }
    if (isGroup) {
        // Group calls need a non-null adapter and a room status of connected, reconnecting or
        // connecting. The direct branch only needs a session object to be present.
        if (adapter == null || roomStatus.value !in listOf("connected", "reconnecting", "connecting")) {
            holdMessage.value = "Group room isn’t ready — wait until connected, then Hold."
            holdTip.value = CallHoldHonesty.softTip(false, false, false, false, false, false, false, false, false, false, false, true, false, false)
            return
        }
    } else {
        if (webRtcSession.value == null) {
            holdMessage.value = "Media isn’t ready — wait until Connected, then Hold."
            holdTip.value = CallHoldHonesty.softTip(false, false, false, false, false, false, false, false, false, false, true, false, false, false)
            return
        }
    }
    // Marked busy before the media call, so a reentrant tap hits the first guard.
    holdSwitching.value = true
    // The target state is the inverse of the current one; onHold itself changes only after the
    // call succeeds.
    val nextOnHold = !onHold.value
    holdTip.value = if (nextOnHold) {
        CallHoldHonesty.softTip(false, false, false, true, false, false, false, false, false, false, false, false, false, false)
    } else {
        CallHoldHonesty.softTip(false, false, false, false, true, false, false, false, false, false, false, false, false, false)
    }
    // Going on hold copies the saved camera and mic flags into the restore slots before they are
    // zeroed below; resume reads them back from there.
    if (nextOnHold) {
        cameraRestore.value = savedCameraEnabled.value
        micRestore.value = savedMicEnabled.value
    }
    // Any exception from setOnHold becomes a failure result instead of propagating. The adapter is
    // non-null in the group branch because the group guard returned otherwise.
    val apiResult = runCatching {
        if (isGroup) {
            adapter?.setOnHold(nextOnHold)
        } else {
            webRtcSession.value?.setOnHold(nextOnHold)
        }
    }
    // On failure, onHold and the saved flags keep their values and the busy flag is released so
    // the user can retry. The restore slots may already hold the new copy.
    if (apiResult.isFailure) {
        holdTip.value = CallHoldHonesty.softTip(false, false, false, false, false, false, true, false, false, false, false, false, false, false)
        holdMessage.value = "Hold failed — try again (OEM / LiveKit may block)."
        holdSwitching.value = false
        return
    }
    // Hold turns the saved camera flag off. The mic flag is zeroed only outside SFU mode, and a
    // pending resume is dropped. Example, direct call with camera and mic on: hold leaves
    // saved=(false,false) and restore=(true,true); resume brings saved back to (true,true).
    if (nextOnHold) {
        savedCameraEnabled.value = false
        if (!sfuActive.value) {
            savedMicEnabled.value = false
        }
        pendingResume.value = false
    } else {
        savedCameraEnabled.value = cameraRestore.value
        if (!sfuActive.value) {
            savedMicEnabled.value = micRestore.value
        }
    }
    onHold.value = nextOnHold
    // Once the switch has gone through, any lingering message mentioning Resume or Hold is
    // cleared, including older guard texts.
    val holdMsgNow = holdMessage.value ?: ""
    if (holdMsgNow.contains("Resume", ignoreCase = true) || holdMsgNow.contains("Hold", ignoreCase = true)) {
        holdMessage.value = null
    }
    // The on-hold tip passes sfuActive as its final argument; the resumed tip passes only fixed
    // flags.
    holdTip.value = if (nextOnHold) {
        CallHoldHonesty.softTip(false, false, false, false, false, false, false, false, false, false, false, false, true, sfuActive.value)
    } else {
        CallHoldHonesty.softTip(false, false, false, false, false, true, false, false, false, false, false, false, false, false)
    }
    // The busy flag is released last, after onHold and the tip are final.
    holdSwitching.value = false
}

/*
 * This file holds part of the CallScreen top-level functions: the captions and
 * recording honesty checks, their soft tips, and the recording and noise
 * suppression toggles.
 */
private fun captionsHonestyFailed(
    statusMessage: MutableState<String?>,
    captionsError: State<String?>,
): Boolean =
    captionsError(captionsError) != null ||
        statusMessage(statusMessage) in
        setOf(
            "Live captions aren’t available on this device.",
            "Captions still starting…",
            "Still stopping captions…",
            "Exit PiP before enabling captions.",
            "Expand the call before enabling captions.",
            "Resume the call before enabling captions.",
            "Join the call before enabling captions.",
            "Stop recording first — captions may conflict with mic capture on this OEM.",
        )

/**
 * Maps each exact captions guard text to its named softTip flag. Any other text, including null,
 * gets the error tip.
 */
private fun captionsSoftHintForError(statusMessage: MutableState<String?>): String? =
    when (statusMessage(statusMessage)) {
        "Expand the call before enabling captions." ->
            CallCaptionsHonesty.softTip(mini = true)
        "Resume the call before enabling captions." ->
            CallCaptionsHonesty.softTip(hold = true)
        "Stop recording first — captions may conflict with mic capture on this OEM." ->
            CallCaptionsHonesty.softTip(recording = true)
        "Exit PiP before enabling captions." ->
            CallCaptionsHonesty.softTip(pip = true)
        "Live captions aren’t available on this device." ->
            CallCaptionsHonesty.softTip(unavailable = true)
        "Still stopping captions…" ->
            CallCaptionsHonesty.softTip(busyStop = true)
        "Captions still starting…" ->
            CallCaptionsHonesty.softTip(busy = true)
        "Join the call before enabling captions." ->
            CallCaptionsHonesty.softTip(notJoined = true)
        else -> CallCaptionsHonesty.softTip(error = true)
    }

/**
 * Dismiss for captions notices: clears the live captions error, then the status message when it is
 * a captions guard text.
 */
private fun dismissCaptionsHonesty(
    liveCaptions: CallLiveCaptions,
    statusMessage: MutableState<String?>,
    captionsError: State<String?>,
) {
    // The live captions error is cleared first. The status message is then cleared only when it is
    // a known captions text or the error state still holds a value.
    liveCaptions.clearError()
    if (captionsHonestyFailed(statusMessage, captionsError)) {
        statusMessage.value = null
    }
}

/**
 * True when the recording error state has a value, or when the status message is one of the exact
 * recording guard and failure texts.
 */
private fun recordingHonestyFailed(
    statusMessage: MutableState<String?>,
    recordingError: State<String?>,
): Boolean =
    recordingError(recordingError) != null ||
        statusMessage(statusMessage) in
        setOf(
            "Recording still updating…",
            "Exit PiP before starting a recording.",
            "Expand the call before starting a recording.",
            "Resume the call before starting a recording.",
            "Join the call before recording.",
            "Stop captions first — mic capture may conflict with recording on this OEM.",
            "Couldn’t start local recording.",
            "Recording too short or empty — nothing saved.",
            "No recording in progress.",
        )

/**
 * Dismiss for recording notices, covering both the recorder's own error and info and the shared
 * status line.
 */
private fun dismissRecordingHonesty(
    callRecording: CallLocalRecording,
    recordingSoftTip: MutableState<String?>,
    statusMessage: MutableState<String?>,
    recordingError: State<String?>,
) {
    // Error, info and the soft tip are cleared on every dismiss; only the status message is
    // conditional.
    callRecording.clearError()
    callRecording.clearInfo()
    recordingSoftTip.value = null
    // The condition holds for a present recording error or any of the listed recording texts.
    // Other messages, such as a noise or captions notice, stay visible.
    if (recordingHonestyFailed(statusMessage, recordingError) ||
        statusMessage(statusMessage) == "Recording still updating…" ||
        statusMessage(statusMessage) == "Exit PiP before starting a recording." ||
        statusMessage(statusMessage) == "Expand the call before starting a recording." ||
        statusMessage(statusMessage) == "Resume the call before starting a recording." ||
        statusMessage(statusMessage) == "Join the call before recording." ||
        statusMessage(statusMessage) ==
        "Stop captions first — mic capture may conflict with recording on this OEM." ||
        statusMessage(statusMessage) == "Couldn’t start local recording." ||
        statusMessage(statusMessage) == "Recording too short or empty — nothing saved." ||
        statusMessage(statusMessage) == "No recording in progress."
    ) {
        statusMessage.value = null
    }
}

/**
 * Tap handler for the record button: stops an active recording, otherwise checks guards and asks
 * for confirmation before any start.
 */
private fun requestOrToggleRecording(
    callRecording: CallLocalRecording,
    sfuAdapter: LiveKitSfuRoomAdapter?,
    recordingUpdating: State<Boolean>,
    statusMessage: MutableState<String?>,
    recordingSoftTip: MutableState<String?>,
    recordingActive: State<Boolean>,
    webRtcSession: MutableState<WebRtcSession?>,
    recordingError: State<String?>,
    inPip: MutableState<Boolean>,
    callCollapsed: MutableState<Boolean>,
    callPaused: MutableState<Boolean>,
    currentCallStatus: MutableState<String?>,
    captionsActive: State<Boolean>,
    showRecordingConfirm: MutableState<Boolean>,
) {
    // The busy check comes before everything, so even stopping an active recording is refused
    // while an update runs.
    if (isRecordingUpdating(recordingUpdating)) {
        statusMessage.value = "Recording still updating…"
        recordingSoftTip.value =
            CallRecordingHonesty.softTip(busy = true)
        return
    }
    when {
        // Stopping takes priority over every other guard: an active recording is stopped and saved
        // even in PiP, collapsed or paused states.
        isRecordingActive(recordingActive) -> {
            // Interim tip shown while the stop runs; one of the outcomes below overwrites it.
            recordingSoftTip.value = "Rec…"
            // A null path means nothing was saved. The error state then decides between an error
            // message and the short-clip tip.
            val path = callRecording.stop(save = true)
            // Both media paths are told recording is off, whether or not saving worked.
            webRtcSession(webRtcSession)?.onCallRecordingToggled(enabled = false)
            sfuAdapter?.onCallRecordingToggled(enabled = false)
            if (path == null) {
                val err = recordingError(recordingError)
                if (err != null) {
                    statusMessage.value = err
                    recordingSoftTip.value = CallRecordingHonesty.softErrorTip(err)
                } else {
                    recordingSoftTip.value = CallRecordingHonesty.softTip(shortClip = true)
                }
            } else {
                // A successful save clears any status text that mentions record, in any case.
                if (statusMessage(statusMessage)?.contains("record", ignoreCase = true) == true) {
                    statusMessage.value = null
                }
                recordingSoftTip.value = CallRecordingHonesty.softTip(saved = true)
            }
        }
        // Start guards run in order: PiP, collapsed, paused, not joined, captions active. The
        // first match sets its message and tip and nothing else.
        isInPip(inPip) -> {
            statusMessage.value = "Exit PiP before starting a recording."
            recordingSoftTip.value =
                CallRecordingHonesty.softTip(pip = true)
        }
        isCallCollapsed(callCollapsed) -> {
            statusMessage.value = "Expand the call before starting a recording."
            recordingSoftTip.value =
                CallRecordingHonesty.softTip(mini = true)
        }
        isCallPaused(callPaused) -> {
            statusMessage.value = "Resume the call before starting a recording."
            recordingSoftTip.value =
                CallRecordingHonesty.softTip(hold = true)
        }
        // A null status is not in the list, so it also gets the join message.
        !(callStatus(currentCallStatus) in listOf("accepted", "connected", "reconnecting")) -> {
            statusMessage.value = "Join the call before recording."
            recordingSoftTip.value =
                CallRecordingHonesty.softTip(notJoined = true)
        }
        // Recording is refused while captions run; the captions guard texts include the mirror
        // rule, "Stop recording first".
        isCaptionsActive(captionsActive) -> {
            statusMessage.value = "Stop captions first — mic capture may conflict with recording on this OEM."
            recordingSoftTip.value =
                CallRecordingHonesty.softTip(captions = true)
        }
        else -> {
            // Passing every guard only opens the confirmation; confirmStartRecording does the
            // actual start.
            showRecordingConfirm.value = true
        }
    }
}

/**
 * Runs when the user confirms: starts the local recorder and tells both media paths the real
 * outcome.
 */
private fun confirmStartRecording(
    callRecording: CallLocalRecording,
    sfuAdapter: LiveKitSfuRoomAdapter?,
    showRecordingConfirm: MutableState<Boolean>,
    recordingSoftTip: MutableState<String?>,
    webRtcSession: MutableState<WebRtcSession?>,
    recordingError: State<String?>,
    statusMessage: MutableState<String?>,
) {
    // Hides the dialog and clears any stale error and info before starting, so a leftover error is
    // not read as this attempt's failure.
    showRecordingConfirm.value = false
    callRecording.clearError()
    callRecording.clearInfo()
    recordingSoftTip.value = "Recording still updating…"
    // start returns whether recording began, and both media paths are told that result rather than
    // the request.
    val started = callRecording.start()
    webRtcSession(webRtcSession)?.onCallRecordingToggled(enabled = started)
    sfuAdapter?.onCallRecordingToggled(enabled = started)
    if (!started) {
        val err = recordingError(recordingError)
        // Falls back to a generic text when the recorder reports no error. The error tip is then
        // built from whatever message was just set.
        statusMessage.value = err ?: "Couldn’t start local recording."
        recordingSoftTip.value = CallRecordingHonesty.softErrorTip(statusMessage(statusMessage))
    } else {
        // On success, stale recording-related status text is cleared and the recording tip is
        // shown.
        if (statusMessage(statusMessage)?.contains("record", ignoreCase = true) == true) {
            statusMessage.value = null
        }
        recordingSoftTip.value = CallRecordingHonesty.recordSoftTip(recording = true)
    }
}

private fun retryRecordingHonesty(
    callRecording: CallLocalRecording,
    sfuAdapter: LiveKitSfuRoomAdapter?,
    recordingUpdating: State<Boolean>,
    statusMessage: MutableState<String?>,
    recordingSoftTip: MutableState<String?>,
    recordingActive: State<Boolean>,
    webRtcSession: MutableState<WebRtcSession?>,
    recordingError: State<String?>,
    inPip: MutableState<Boolean>,
    callCollapsed: MutableState<Boolean>,
    callPaused: MutableState<Boolean>,
    currentCallStatus: MutableState<String?>,
    captionsActive: State<Boolean>,
    showRecordingConfirm: MutableState<Boolean>,
) {
    // Retry goes through the full request path, so every guard runs again; if a recording is
    // active by then, the retry stops it.
    requestOrToggleRecording(
        callRecording = callRecording,
        sfuAdapter = sfuAdapter,
        recordingUpdating = recordingUpdating,
        statusMessage = statusMessage,
        recordingSoftTip = recordingSoftTip,
        recordingActive = recordingActive,
        webRtcSession = webRtcSession,
        recordingError = recordingError,
        inPip = inPip,
        callCollapsed = callCollapsed,
        callPaused = callPaused,
        currentCallStatus = currentCallStatus,
        captionsActive = captionsActive,
        showRecordingConfirm = showRecordingConfirm,
    )
}

/**
 * Flips noise suppression through the SFU adapter or the direct session after the same kind of
 * guard chain, keeping the on flag and the saved preference in step.
 */
internal fun toggleNoiseSuppression(
    sfuAdapter: LiveKitSfuRoomAdapter?,
    appRoomDefaultMode: String?,
    noiseSuppressionUpdating: MutableState<Boolean>,
    statusMessage: MutableState<String?>,
    noiseSuppressionSoftTip: MutableState<String?>,
    inPip: MutableState<Boolean>,
    callCollapsed: MutableState<Boolean>,
    callPaused: MutableState<Boolean>,
    currentCallStatus: State<String?>,
    recordingActive: State<Boolean>,
    captionsActive: State<Boolean>,
    screenSharing: MutableState<Boolean>,
    noiseSuppressionOn: MutableState<Boolean>,
    activeCall: MutableState<CallDto?>,
    noisePreferenceSaved: MutableState<Boolean?>,
    webRtcSession: MutableState<WebRtcSession?>,
) {
    // Busy check first. updating is set in the toggle branch and cleared before each outcome is
    // handled.
    if (isNoiseUpdating(noiseSuppressionUpdating)) {
        statusMessage.value = "Noise settings still updating…"
        noiseSuppressionSoftTip.value =
            CallNsQualityHonesty.softNsTip(busy = true)
        return
    }
    when {
        // Guards run in order: PiP, collapsed, paused, not joined, recording, captions, screen
        // share. Each sets a message and an NS tip and changes nothing else.
        isInPip(inPip) -> {
            statusMessage.value = "Exit PiP before changing noise suppression."
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(pip = true)
        }
        isCallCollapsed(callCollapsed) -> {
            statusMessage.value = "Expand the call before changing noise suppression."
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(mini = true)
        }
        isCallPaused(callPaused) -> {
            statusMessage.value = "Resume the call before changing noise suppression."
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(hold = true)
        }
        !(callStatus(currentCallStatus) in listOf("accepted", "connected", "reconnecting")) -> {
            statusMessage.value = "Join the call before changing noise suppression."
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(notJoined = true)
        }
        // The three feature guards refuse the toggle while recording, captions or screen share is
        // active, as their messages state, because the mic or audio track would be rebuilt.
        isRecordingActive(recordingActive) -> {
            statusMessage.value =
                "Stop recording first — rebuilding the mic track may interrupt the local recording."
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(recording = true)
        }
        isCaptionsActive(captionsActive) -> {
            statusMessage.value =
                "Stop captions first — mic rebuild may conflict with recognition on this OEM."
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(captions = true)
        }
        isScreenSharing(screenSharing) -> {
            statusMessage.value =
                "Stop screen share first — audio track rebuild is safer afterward."
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(share = true)
        }
        else -> {
            // The target value is the inverse of the current flag; the flag and the saved
            // preference change only on success.
            val nextNs = !noiseSuppressionOn(noiseSuppressionOn)
            noiseSuppressionUpdating.value = true
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(busy = true)
            // Adapter info is cleared before the attempt; with no adapter this step is skipped.
            sfuAdapter?.clearNoiseSuppressionInfo()
            // The call's roomMode wins over the app default. Only the exact string "sfu" takes the
            // adapter path; anything else, null included, takes the direct session path.
            val effectiveMode = currentCall(activeCall)?.roomMode ?: appRoomDefaultMode
            if (effectiveMode == "sfu") {
                // A null adapter compares as not equal to true, so it counts as failure and shows
                // the group error.
                val ok = sfuAdapter?.setNoiseSuppressionPreferred(nextNs) == true
                // updating is cleared before the outcome is applied, on success and failure alike.
                noiseSuppressionUpdating.value = false
                if (ok) {
                    noiseSuppressionOn.value = nextNs
                    noisePreferenceSaved.value = nextNs
                    noiseSuppressionSoftTip.value =
                        CallNsQualityHonesty.softNsTip(isSfu = true, enabled = nextNs)
                    // After a successful change, any status text containing noise, in any case, is
                    // cleared.
                    if (statusMessage(statusMessage)?.contains("noise", ignoreCase = true) == true ||
                        statusMessage(statusMessage)?.contains("Noise", ignoreCase = true) == true
                    ) {
                        statusMessage.value = null
                    }
                } else {
                    statusMessage.value = "Couldn’t update noise preference for this group call."
                    noiseSuppressionSoftTip.value =
                        CallNsQualityHonesty.softNsTip(error = true, isSfu = true)
                }
            } else {
                val session = webRtcSession(webRtcSession)
                // With no session yet, updating is released and the empty tip shown; nothing is
                // toggled.
                if (session == null) {
                    noiseSuppressionUpdating.value = false
                    statusMessage.value = "Call audio isn’t ready yet — try again in a moment."
                    noiseSuppressionSoftTip.value =
                        CallNsQualityHonesty.softNsTip(empty = true)
                    return
                }
                // Echo cancellation and noise suppression are switched together with the same
                // value.
                val ok =
                    session.setAudioProcessing(
                        echoCancellation = nextNs,
                        noiseSuppression = nextNs,
                    )
                noiseSuppressionUpdating.value = false
                if (ok) {
                    noiseSuppressionOn.value = nextNs
                    noisePreferenceSaved.value = nextNs
                    noiseSuppressionSoftTip.value =
                        CallNsQualityHonesty.softNsTip(isSfu = false, enabled = nextNs)
                    if (statusMessage(statusMessage)?.contains("noise", ignoreCase = true) == true ||
                        statusMessage(statusMessage)?.contains("Noise", ignoreCase = true) == true
                    ) {
                        statusMessage.value = null
                    }
                } else {
                    // Failure leaves noiseSuppressionOn and the saved preference unchanged.
                    statusMessage.value =
                        "Couldn’t rebuild mic with noise settings — OEM may block mid-call."
                    noiseSuppressionSoftTip.value =
                        CallNsQualityHonesty.softNsTip(error = true, isSfu = false)
                }
            }
        }
    }

}

/**
 * Each reader from here down returns one state's current value and has no other effect.
 */
private fun captionsError(state: State<String?>): String? = state.value

private fun statusMessage(state: MutableState<String?>): String? = state.value

private fun recordingError(state: State<String?>): String? = state.value

private fun isRecordingUpdating(state: State<Boolean>): Boolean = state.value

private fun isRecordingActive(state: State<Boolean>): Boolean = state.value

/**
 * Returns null whenever the state holds no session.
 */
private fun webRtcSession(state: MutableState<WebRtcSession?>): WebRtcSession? = state.value

private fun isInPip(state: MutableState<Boolean>): Boolean = state.value

private fun isCallCollapsed(state: MutableState<Boolean>): Boolean = state.value

private fun isCallPaused(state: MutableState<Boolean>): Boolean = state.value

/**
 * Takes State<String?>, so it accepts both the MutableState passed on the recording path and the
 * State passed on the noise path.
 */
private fun callStatus(state: State<String?>): String? = state.value

private fun isCaptionsActive(state: State<Boolean>): Boolean = state.value

private fun isNoiseUpdating(state: MutableState<Boolean>): Boolean = state.value

private fun isScreenSharing(state: MutableState<Boolean>): Boolean = state.value

private fun noiseSuppressionOn(state: MutableState<Boolean>): Boolean = state.value

private fun currentCall(state: MutableState<CallDto?>): CallDto? = state.value

/** Apply route manager result + honesty; shared by toggle and long-press cycle. */
private fun applyAudioRouteResult(
    router: CallAudioRouter,
    adapter: LiveKitSfuRoomAdapter?,
    currentAudioRoute: MutableState<CallAudioRoute>,
    availableAudioRoutes: MutableState<List<CallAudioRoute>>,
    isAudioRouteSwitching: MutableState<Boolean>,
    webRtcSession: MutableState<WebRtcSession?>,
    noiseSuppressionEnabled: MutableState<Boolean>,
    isAudioProcessingEnabled: MutableState<Boolean>,
    isBluetoothRebindRequested: MutableState<Boolean>,
    speakerRouteMessage: MutableState<String?>,
    honestyTip: MutableState<String?>,
    result: CallAudioRouteResult,
    fullCycleBt: Boolean,
) {
    // The previous route is captured before the overwrite, so the Bluetooth check below can see a
    // switch away from Bluetooth.
    val prevRoute = currentAudioRoute.value
    currentAudioRoute.value = result.applied
    // Available routes are re-read after the switch, and the busy flag is cleared before media and
    // tips are updated.
    availableAudioRoutes.value = router.availableRoutes()
    isAudioRouteSwitching.value = false
    // Both the session and the adapter receive the applied route by enum name; either may be
    // absent.
    webRtcSession.value?.onAudioRouteChanged(result.applied.name)
    adapter?.onAudioRouteChanged(result.applied.name)
    // With noise suppression on, processing is re-applied on the new route. Any exception is
    // swallowed, so routing still completes.
    if (noiseSuppressionEnabled.value) {
        runCatching {
            webRtcSession.value?.setAudioProcessing(true, isAudioProcessingEnabled.value)
            adapter?.setNoiseSuppressionPreferred(true)
        }
    }
    // Bluetooth on either side of the switch needs the audio rebound.
    if (prevRoute == CallAudioRoute.BLUETOOTH ||
        result.applied == CallAudioRoute.BLUETOOTH ||
        result.requested == CallAudioRoute.BLUETOOTH
    ) {
        // Rebind runs when Bluetooth was the old, the applied or the requested route. Example: a
        // speaker-to-Bluetooth request that fell back to earpiece still rebinds.
        webRtcSession.value?.rebindAudioAfterRouteChange(isBluetoothRebindRequested.value)
        adapter?.rebindAudioAfterRouteChange(isBluetoothRebindRequested.value)
    }
    // The result's own message wins; consumeLastHonesty is called only when that message is null.
    val routeHonesty = result.message ?: router.consumeLastHonesty()
    // Unmatched means the requested route was not applied. The banner appears only when
    // showRetryDismiss allows it; otherwise an existing route banner is cleared. The tip reflects
    // the error in both cases.
    if (!result.matched) {
        val msg = routeHonesty ?: "Audio route fell back (OEM limits)."
        if (fullCycleBt) {
            if (CallBtAudioRouteHonesty.showRetryDismiss()) {
                speakerRouteMessage.value = routeHonesty ?: msg
            } else if (speakerRouteMessage.value.isAudioRouteHonesty()) {
                speakerRouteMessage.value = null
            }
            // The Bluetooth path builds its error tip from the route note, which may be null.
            honestyTip.value = CallBtAudioRouteHonesty.softErrorTip(routeHonesty)
        } else {
            if (CallSpeakerRouteHonesty.showRetryDismiss()) {
                speakerRouteMessage.value = routeHonesty ?: msg
            } else if (speakerRouteMessage.value.isAudioRouteHonesty()) {
                speakerRouteMessage.value = null
            }
            honestyTip.value = CallSpeakerRouteHonesty.softTip(
                error = true,
                route = result.applied,
                hasBt = router.hasBluetooth(),
            )
        }
    } else if (routeHonesty != null) {
        // Matched with a note: the tip wraps the note with the applied route and whether Bluetooth
        // is present, and any route banner is cleared.
        honestyTip.value = if (fullCycleBt) {
            CallBtAudioRouteHonesty.softDecorate(
                routeHonesty,
                result.applied,
                router.hasBluetooth(),
            )
        } else {
            CallSpeakerRouteHonesty.decorateTip(
                routeHonesty,
                result.applied,
                router.hasBluetooth(),
            )
        }
        if (speakerRouteMessage.value.isAudioRouteHonesty()) speakerRouteMessage.value = null
    } else {
        // Matched with no note: the banner is cleared and a plain route tip shown.
        if (speakerRouteMessage.value.isAudioRouteHonesty()) speakerRouteMessage.value = null
        honestyTip.value = if (fullCycleBt) {
            CallBtAudioRouteHonesty.softTip(
                route = result.applied,
                hasBt = router.hasBluetooth(),
            )
        } else {
            CallSpeakerRouteHonesty.softTip(
                route = result.applied,
                hasBt = router.hasBluetooth(),
            )
        }
    }
}

/**
 * Tap path for audio output: runs guards, then a speaker/earpiece-preferred cycle through
 * applyAudioRouteResult with fullCycleBt false.
 */
internal fun toggleAudioRoute(
    router: CallAudioRouter,
    isAudioRouteSwitching: MutableState<Boolean>,
    speakerRouteMessage: MutableState<String?>,
    honestyTip: MutableState<String?>,
    isPipActive: MutableState<Boolean>,
    isCallMinimized: MutableState<Boolean>,
    isCallPaused: MutableState<Boolean>,
    lastSignalingStatus: State<String?>,
    availableAudioRoutes: MutableState<List<CallAudioRoute>>,
    adapter: LiveKitSfuRoomAdapter?,
    currentAudioRoute: MutableState<CallAudioRoute>,
    webRtcSession: MutableState<WebRtcSession?>,
    noiseSuppressionEnabled: MutableState<Boolean>,
    isAudioProcessingEnabled: MutableState<Boolean>,
    isBluetoothRebindRequested: MutableState<Boolean>,
) {
    // runCatching is inline, so each return inside exits toggleAudioRoute directly and skips
    // onFailure; only thrown exceptions reach it.
    runCatching {
        // Busy when either the local flag or the router reports a switch in progress.
        if (isAudioRouteSwitching.value || router.isBusy) {
            val msg = "Audio route still switching…"
            speakerRouteMessage.value = msg
            honestyTip.value = CallSpeakerRouteHonesty.softTip(
                busy = true,
            )
            return
        }
        if (isPipActive.value) {
            val msg = "Exit PiP before changing speaker / earpiece."
            speakerRouteMessage.value = msg
            honestyTip.value = CallSpeakerRouteHonesty.softTip(
                pip = true,
            )
            return
        }
        if (isCallMinimized.value) {
            val msg = "Expand the call before changing audio route."
            speakerRouteMessage.value = msg
            honestyTip.value = CallSpeakerRouteHonesty.softTip(
                mini = true,
            )
            return
        }
        if (isCallPaused.value) {
            val msg = "Resume the call before changing audio route."
            speakerRouteMessage.value = msg
            honestyTip.value = CallSpeakerRouteHonesty.softTip(
                hold = true,
            )
            return
        }
        val status = lastSignalingStatus.value
        // Route changes are also allowed while ringing or calling, a wider set of states than hold
        // or recording accept.
        if (status !in listOf("accepted", "connected", "reconnecting", "ringing", "calling")) {
            // When showRetryDismiss is false, the not-joined tap returns with no message or tip at
            // all.
            if (!CallSpeakerRouteHonesty.showRetryDismiss()) return
            val msg = "Join the call before changing speaker / earpiece."
            speakerRouteMessage.value = msg
            honestyTip.value = CallSpeakerRouteHonesty.softTip(
                notJoined = true,
            )
            return
        }
        // Routes are refreshed before the empty check, so the check uses the router's current list
        // rather than the last stored one.
        availableAudioRoutes.value = router.availableRoutes()
        if (availableAudioRoutes.value.isEmpty()) {
            val msg = "No audio output routes available on this device."
            speakerRouteMessage.value = msg
            honestyTip.value = CallSpeakerRouteHonesty.softTip(
                empty = true,
            )
            return
        }
        // The busy flag and tip are set before cycleSpeakerEarpiecePreferred runs. As an argument
        // it is evaluated before applyAudioRouteResult's body, which clears the flag.
        isAudioRouteSwitching.value = true
        honestyTip.value = CallSpeakerRouteHonesty.softTip(
            busy = true,
        )
        applyAudioRouteResult(
            router = router,
            adapter = adapter,
            currentAudioRoute = currentAudioRoute,
            availableAudioRoutes = availableAudioRoutes,
            isAudioRouteSwitching = isAudioRouteSwitching,
            webRtcSession = webRtcSession,
            noiseSuppressionEnabled = noiseSuppressionEnabled,
            isAudioProcessingEnabled = isAudioProcessingEnabled,
            isBluetoothRebindRequested = isBluetoothRebindRequested,
            speakerRouteMessage = speakerRouteMessage,
            honestyTip = honestyTip,
            result = router.cycleSpeakerEarpiecePreferred(),
            fullCycleBt = false,
        )
    }.onFailure {
        // If the router or the apply step throws, the switching flag is cleared here, since
        // applyAudioRouteResult may not have reached that step.
        isAudioRouteSwitching.value = false
        val safe = CallSpeakerRouteHonesty.softTip(
            error = true,
        )
        honestyTip.value = safe
        if (CallSpeakerRouteHonesty.showRetryDismiss()) {
            speakerRouteMessage.value = "Audio route fell back (OEM limits)."
        }
    }
}

/** True when the shown message is a speaker-route honesty message that dismiss may clear. */
internal fun speakerRouteHonestyFailed(speaker: MutableState<String?>): Boolean {
    // A null message means there is nothing to dismiss.
    val msg = speaker.value ?: return false
    // Exact speaker-route texts count. Otherwise only route honesty texts that mention neither
    // Bluetooth nor SCO count, leaving those to btAudioRouteHonestyFailed. Example: "Bluetooth
    // disconnected — switched to earpiece/wired (OEM)." is false here and true there.
    return when (msg) {
        "Audio route still switching…" -> true
        "No audio output routes available on this device." -> true
        "Join the call before changing speaker / earpiece." -> true
        "Resume the call before changing audio route." -> true
        "Exit PiP before changing speaker / earpiece." -> true
        "Expand the call before changing audio route." -> true
        "Audio route fell back (OEM limits)." -> true
        "Couldn’t switch to speaker — OEM audio limits; try again." -> true
        "Couldn’t switch to earpiece — OEM audio limits; try again." -> true
        else ->
            !msg.contains("Bluetooth", true) &&
                !msg.contains("SCO", true) &&
                msg.isAudioRouteHonesty()
    }
}

internal fun dismissSpeakerRouteHonesty(
    speaker: MutableState<String?>,
    tip: MutableState<String?>,
) {
    // The tip is cleared unconditionally; the message only when it is a speaker-route text.
    if (speakerRouteHonestyFailed(speaker)) speaker.value = null
    tip.value = null
}

/**
 * Long-press path: the same guards as toggleAudioRoute but with Bluetooth tips, then a full cycle
 * through cycleDetailed with fullCycleBt true.
 */
internal fun cycleFullAudioRoute(
    router: CallAudioRouter,
    context: Context,
    isAudioRouteSwitching: MutableState<Boolean>,
    speakerRouteMessage: MutableState<String?>,
    honestyTip: MutableState<String?>,
    isPipActive: MutableState<Boolean>,
    isCallMinimized: MutableState<Boolean>,
    isCallPaused: MutableState<Boolean>,
    lastSignalingStatus: State<String?>,
    availableAudioRoutes: MutableState<List<CallAudioRoute>>,
    adapter: LiveKitSfuRoomAdapter?,
    currentAudioRoute: MutableState<CallAudioRoute>,
    webRtcSession: MutableState<WebRtcSession?>,
    noiseSuppressionEnabled: MutableState<Boolean>,
    isAudioProcessingEnabled: MutableState<Boolean>,
    isBluetoothRebindRequested: MutableState<Boolean>,
) {
    runCatching {
        // Here the busy state shows the SCO-connecting text rather than the generic switching
        // text.
        if (isAudioRouteSwitching.value || router.isBusy) {
            val msg = "Bluetooth SCO still connecting…"
            speakerRouteMessage.value = msg
            honestyTip.value = CallBtAudioRouteHonesty.softTip(
                scoBusy = true,
            )
            return
        }
        if (isPipActive.value) {
            val msg = "Exit PiP before changing speaker / earpiece."
            speakerRouteMessage.value = msg
            honestyTip.value = CallBtAudioRouteHonesty.softTip(
                pip = true,
            )
            return
        }
        if (isCallMinimized.value) {
            val msg = "Expand the call before changing audio route."
            speakerRouteMessage.value = msg
            honestyTip.value = CallBtAudioRouteHonesty.softTip(
                mini = true,
            )
            return
        }
        if (isCallPaused.value) {
            val msg = "Resume the call before changing audio route."
            speakerRouteMessage.value = msg
            honestyTip.value = CallBtAudioRouteHonesty.softTip(
                hold = true,
            )
            return
        }
        val status = lastSignalingStatus.value
        if (status !in listOf("accepted", "connected", "reconnecting", "ringing", "calling")) {
            // The not-joined message is shown without a showRetryDismiss check, unlike the tap
            // path.
            val msg = "Join the call before changing speaker / earpiece."
            speakerRouteMessage.value = msg
            honestyTip.value = CallBtAudioRouteHonesty.softTip(
                notJoined = true,
            )
            return
        }
        availableAudioRoutes.value = router.availableRoutes()
        if (availableAudioRoutes.value.isEmpty()) {
            val msg = "No audio output routes available on this device."
            speakerRouteMessage.value = msg
            honestyTip.value = CallBtAudioRouteHonesty.softTip(
                empty = true,
            )
            return
        }
        // With no Bluetooth device, a missing permission opens app settings and stops. Otherwise
        // an A2DP-only or no-headset tip is set and the cycle still runs.
        if (!router.hasBluetooth()) {
            if (router.bluetoothPermissionMissing()) {
                AppPermissions.openAppPermissionSettings(context)
                // A fixed text asks the user to grant the permission and long-press again. The
                // switching flag is never set on this path.
                honestyTip.value = "Bluetooth permission required — allow it in Settings, then long-press again."
                return
            }
            honestyTip.value = if (router.isA2dpOnly()) {
                CallBtAudioRouteHonesty.softTip(
                    a2dpOnly = true,
                )
            } else {
                CallBtAudioRouteHonesty.softTip(
                    btEmpty = true,
                )
            }
        }
        isAudioRouteSwitching.value = true
        // The busy tip is set only when no tip is present, so an A2DP-only or no-headset tip from
        // above stays visible.
        if (honestyTip.value.isNullOrBlank()) {
            honestyTip.value = CallBtAudioRouteHonesty.softTip(
                busy = true,
            )
        }
        applyAudioRouteResult(
            router = router,
            adapter = adapter,
            currentAudioRoute = currentAudioRoute,
            availableAudioRoutes = availableAudioRoutes,
            isAudioRouteSwitching = isAudioRouteSwitching,
            webRtcSession = webRtcSession,
            noiseSuppressionEnabled = noiseSuppressionEnabled,
            isAudioProcessingEnabled = isAudioProcessingEnabled,
            isBluetoothRebindRequested = isBluetoothRebindRequested,
            speakerRouteMessage = speakerRouteMessage,
            honestyTip = honestyTip,
            result = router.cycleDetailed(),
            fullCycleBt = true,
        )
    }.onFailure {
        // Same failure handling as the tap path, but with the Bluetooth error tip and the
        // Bluetooth showRetryDismiss check.
        isAudioRouteSwitching.value = false
        honestyTip.value = CallBtAudioRouteHonesty.softTip(
            error = true,
        )
        if (CallBtAudioRouteHonesty.showRetryDismiss()) {
            speakerRouteMessage.value = "Audio route fell back (OEM limits)."
        }
    }
}

/** True when the shown message is a Bluetooth-route honesty message that dismiss may clear. */
internal fun btAudioRouteHonestyFailed(speaker: MutableState<String?>): Boolean {
    // Exact Bluetooth texts and the shared guard texts count. Otherwise any text mentioning
    // Bluetooth, SCO or Headset, in any case, counts.
    val msg = speaker.value ?: return false
    return when (msg) {
        "Audio route still switching…" -> true
        "Bluetooth SCO still connecting…" -> true
        "No audio output routes available on this device." -> true
        "No Bluetooth headset for this call — pair SCO/headset, then try again." -> true
        "Bluetooth SCO failed — using earpiece/wired. OEM limits; not live-proven." -> true
        "Bluetooth disconnected — switched to earpiece/wired (OEM)." -> true
        "Headset unplugged — switched to earpiece." -> true
        "Bluetooth didn’t switch — try reconnecting SCO / headset (OEM limits)." -> true
        "Bluetooth looks music-only (A2DP) — call SCO may fail on this OEM." -> true
        "Join the call before changing speaker / earpiece." -> true
        "Resume the call before changing audio route." -> true
        "Exit PiP before changing speaker / earpiece." -> true
        "Expand the call before changing audio route." -> true
        "Audio route fell back (OEM limits)." -> true
        else -> msg.contains("Bluetooth", true) ||
            msg.contains("SCO", true) ||
            msg.contains("Headset", true)
    }
}

/**
 * Dismiss for the long-press route notices.
 */
internal fun dismissBtAudioRouteHonesty(
    speaker: MutableState<String?>,
    tip: MutableState<String?>,
) {
    if (btAudioRouteHonestyFailed(speaker)) speaker.value = null
    // Unlike the speaker dismiss, the tip is cleared only when isBtHonestyHint accepts it.
    if (CallBtAudioRouteHonesty.isBtHonestyHint(tip.value)) tip.value = null
}

/**
 * Retry for Bluetooth routing.
 */
internal fun retryBtAudioRouteHonesty(
    router: CallAudioRouter,
    context: Context,
    isAudioRouteSwitching: MutableState<Boolean>,
    speakerRouteMessage: MutableState<String?>,
    honestyTip: MutableState<String?>,
    isPipActive: MutableState<Boolean>,
    isCallMinimized: MutableState<Boolean>,
    isCallPaused: MutableState<Boolean>,
    lastSignalingStatus: State<String?>,
    availableAudioRoutes: MutableState<List<CallAudioRoute>>,
    adapter: LiveKitSfuRoomAdapter?,
    currentAudioRoute: MutableState<CallAudioRoute>,
    webRtcSession: MutableState<WebRtcSession?>,
    noiseSuppressionEnabled: MutableState<Boolean>,
    isAudioProcessingEnabled: MutableState<Boolean>,
    isBluetoothRebindRequested: MutableState<Boolean>,
) {
    // Retry is a full long-press cycle again, guards included.
    cycleFullAudioRoute(
        router = router,
        context = context,
        isAudioRouteSwitching = isAudioRouteSwitching,
        speakerRouteMessage = speakerRouteMessage,
        honestyTip = honestyTip,
        isPipActive = isPipActive,
        isCallMinimized = isCallMinimized,
        isCallPaused = isCallPaused,
        lastSignalingStatus = lastSignalingStatus,
        availableAudioRoutes = availableAudioRoutes,
        adapter = adapter,
        currentAudioRoute = currentAudioRoute,
        webRtcSession = webRtcSession,
        noiseSuppressionEnabled = noiseSuppressionEnabled,
        isAudioProcessingEnabled = isAudioProcessingEnabled,
        isBluetoothRebindRequested = isBluetoothRebindRequested,
    )
}

/** Single banner hint — priority: PiP > BT > route honesty. */
internal fun pipBtHoldHint(
    pipHoldHint: MutableState<String?>,
    btHoldHint: MutableState<String?>,
    honestyTip: MutableState<String?>,
): String? = pipHoldHint.value ?: btHoldHint.value ?: honestyTip.value

/**
 * End-of-call teardown: stops ringing, dismisses the call notification, releases the WebRTC
 * session, the SFU room and the foreground service, then (unless an earlier end is still
 * running, see [hangupInFlight]) reports metrics and restores a rating already saved for the call.
 */
internal fun transitionToEndScreen(
    endStarted: AtomicBoolean,
    ringPlayer: CallRingPlayer,
    callId: String?,
    scope: CoroutineScope,
    endedFlag: MutableState<Boolean>,
    iceStateText: MutableState<String>,
    callState: MutableState<CallDto?>,
    context: Context,
    session: MutableState<WebRtcSession?>,
    sfu: SfuRoomAdapter,
    mediaLive: MutableState<Boolean>,
    connectedAtMs: MutableLongState,
    roomModeAtMediaAlive: MutableLongState,
    callStatusText: MutableState<in String>,
    hangupInFlight: MutableState<Boolean>,
    callRepository: CallRepository,
    dispatchedMediaMode: String?,
    dispatchedRoomMode: String?,
    metricsSubmitted: MutableState<Boolean>,
    acceptedAtMs: MutableLongState,
    startedAtMs: MutableLongState,
    firstReliableMediaAtMs: MutableLongState,
    ratedQuality: MutableState<in Int>,
    submittedRating: MutableState<Boolean>,
    ratingFeedbackText: MutableState<in String>,
    endedByWhom: String,
    endStatusText: String = "ended",
) {
    // Set first and atomically, so code on other threads can see that ending has begun.
    endStarted.set(true)
    // Mark the call ended in the UI before tearing down media.
    endedFlag.value = true
    // The ICE text is forced to CLOSED, and both ring players stop, before any media teardown.
    iceStateText.value = "CLOSED"
    ringPlayer.stop()
    IncomingCallAudio.stop()

    // Dismiss the call notification
    val callUuid = callState.value?.uuid ?: callId
    // The id comes from the call's uuid, or from the passed id when no call is stored; a null id
    // is passed through as is.
    dismissCallNotification(context, callUuid)

    // Release WebRTC, SFU and the foreground service; failures are ignored.
    val liveSession = session.value
    // The state is cleared before dispose, so later readers find no session. A throwing dispose is
    // ignored.
    session.value = null
    runCatching { liveSession?.dispose() }

    // SFU disconnect and the service stop each get their own runCatching, so one throwing does not
    // skip the other.
    runCatching { sfu.disconnect() }
    runCatching { CallForegroundService.stop(context) }
    // Media is marked not live before the duration freeze and the status update.
    mediaLive.value = false
    freezeDurationIfNeeded(connectedAtMs, roomModeAtMediaAlive)
    // The status text takes endStatusText, which defaults to "ended".
    callStatusText.value = endStatusText

    // The local teardown above runs on every call. This flag only keeps a second metrics and
    // rating pass from starting while one runs.
    if (hangupInFlight.value) {
        Log.w("CallScreen", "end already in flight — local media already torn down")
        return
    }
    hangupInFlight.value = true

    // Metrics and rating run in the given scope after this function has returned.
    scope.launch {
        try {
            // Best-effort metrics report, bounded by a timeout.
            if (callUuid != null && (endedByWhom == "hangup" || endStatusText == "ended")) {
                runCatching {
                    // runCatching also catches the timeout, so a metrics call over 2500 ms is
                    // dropped and the rating restore still runs.
                    withTimeout(2500L) {
                        sendMetrics(
                            uuid = callUuid,
                            disconnectReason = endedByWhom,
                            repository = callRepository,
                            mediaMode = dispatchedMediaMode ?: "audio",
                            defaultRoomMode = dispatchedRoomMode.orEmpty(),
                            scope = scope,
                            metricsSent = metricsSubmitted,
                            iceState = iceStateText,
                            callState = callState,
                            acceptMs = acceptedAtMs,
                            ringStartMs = startedAtMs,
                            firstMediaMs = firstReliableMediaAtMs,
                            callStartMs = connectedAtMs,
                        )
                    }
                }

                // Show a rating already stored for this call.
                val persistedRating = CallQualityRatingStore.get(context, callUuid)
                // Only a stored rating from 1 to 5 is shown; any other value leaves the rating UI
                // untouched.
                if (persistedRating in 1..5) {
                    ratedQuality.value = persistedRating
                    submittedRating.value = true
                    ratingFeedbackText.value = "Thanks for your feedback"
                }
            }
        } finally {
            // finally releases the flag after success, failure or cancellation, so a later end can
            // report again.
            hangupInFlight.value = false
        }
    }
}

/**
 * Requests the call permissions in one launcher invocation: the microphone unless
 * [resolveAcceptFlowAfterPermission], the camera for video calls or in that case, and
 * BLUETOOTH_CONNECT on Android 12+ unless in that case. A synchronous launcher failure is
 * shown on the call screen instead of crashing.
 */
private fun launchCallPermissionRequest(
    wantsVideo: Boolean,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    errorText: MutableState<String?>,
    resolveAcceptFlowAfterPermission: Boolean = false,
) {
    // Examples on Android 12+: an audio call asks for RECORD_AUDIO and BLUETOOTH_CONNECT, a video
    // call adds CAMERA, and with resolveAcceptFlowAfterPermission only CAMERA is requested.
    val permissions = buildList {
        if (!resolveAcceptFlowAfterPermission) {
            add(Manifest.permission.RECORD_AUDIO)
        }
        if (wantsVideo || resolveAcceptFlowAfterPermission) {
            add(Manifest.permission.CAMERA)
        }
        if (!resolveAcceptFlowAfterPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            add(Manifest.permission.BLUETOOTH_CONNECT)
        }
    }
    // launch is wrapped so that a throw is logged and shown as a readable call error.
    runCatching {
        permissionLauncher.launch(permissions.toTypedArray())
    }.onFailure { e ->
        Log.e("CallScreen", "permissionLauncher failed: ${e.message}", e)
        // With no exception message, the microphone fallback text is used.
        errorText.value = humanCallError(
            e.message ?: "Could not request microphone permission",
        )
    }
}

/**
 * Requests BLUETOOTH_CONNECT on Android 12+ when it is not granted yet; a launcher failure is
 * only logged.
 */
private fun requestBluetoothConnectPermission(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) {
    // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API 31), so older versions
    // return at once.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
    // Already granted: no dialog is shown.
    if (AppPermissions.hasBluetoothConnect(context)) return
    runCatching {
        permissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_CONNECT))
    }.onFailure { e ->
        Log.e("CallScreen", "bluetooth permission request failed: ${e.message}", e)
    }
}

/**
 * Stops screen capture on the SFU adapter or on the P2P session, depending on the room mode,
 * and resets the local share state. While a stop is already running, only the tip is refreshed.
 * Share-related errors are cleared and the foreground notification is restarted without sharing.
 */
internal fun stopScreenShareUi(
    fallbackRoomMode: String?,
    isRejoinHint: Boolean,
    screenShareStarting: MutableState<Boolean>,
    shareNotice: MutableState<String?>,
    callState: MutableState<CallDto?>,
    sfu: LiveKitSfuRoomAdapter?,
    session: MutableState<WebRtcSession?>,
    errorText: MutableState<String?>,
    screenShareActive: MutableState<Boolean>,
    screenShareSeedRejoinFromCaller: MutableState<Boolean>,
    screenShareStopping: MutableState<Boolean>,
    context: Context,
    currentCallTitle: String,
    clientInstanceId: String?,
) {
    // screenShareStarting also serves as the in-progress flag for stop, so a second stop only
    // refreshes the busy-stop tip.
    if (screenShareStarting.value) {
        shareNotice.value = CallScreenShareHonesty.softTip(
            busyStop = true,
        )
        return
    }
    screenShareStarting.value = true
    val shareTipNow = CallScreenShareHonesty.softTip(
        busyStop = true,
    )
    shareNotice.value = shareTipNow
    // The mode comes from the call's roomMode, else the fallback; only "sfu" goes to the adapter.
    val isSfu = (callState.value?.roomMode ?: fallbackRoomMode) == "sfu"
    // A null adapter or session makes the call a no-op that still counts as success.
    val stopResult = runCatching {
        if (isSfu) {
            sfu?.stopScreenShare()
        } else {
            session.value?.stopScreenShare()
        }
    }.onFailure { e ->
        errorText.value = CallScreenShareHonesty.humanize(e.message)
        shareNotice.value = CallScreenShareHonesty.softTip(error = true, isSfu = isSfu)
    }
    // Local share state is reset whether or not the stop threw; the rejoin seed takes
    // isRejoinHint.
    screenShareActive.value = false
    screenShareSeedRejoinFromCaller.value = isRejoinHint
    screenShareStopping.value = false
    // After a successful stop, any error mentioning share, Screen or MediaProjection is cleared here.
    if (stopResult.isSuccess && (errorText.value?.contains("share", ignoreCase = true) == true ||
        errorText.value?.contains("Screen", ignoreCase = true) == true ||
        errorText.value?.contains("MediaProjection", ignoreCase = true) == true)
    ) {
        errorText.value = null
    }
    // The foreground service is restarted without screen share only when a call uuid exists; a
    // blank title becomes "Call".
    val launchTitleNow = callState.value?.uuid
    if (launchTitleNow != null) {
        CallForegroundService.start(
            context = context,
            title = currentCallTitle.ifBlank { "Call" },
            callUuid = launchTitleNow,
            clientInstanceId = clientInstanceId,
            onScreenShare = false,
        )
    }
    // The busy flag is released before the final tip.
    screenShareStarting.value = false
    if (stopResult.isSuccess) {
        // On failure the error tip set above stays; only a successful stop gets the partial tip.
        shareNotice.value = CallScreenShareHonesty.softPartial()
    }
}

// This file holds one section of the call screen's top-level helpers: small
// state setters and readers that the screen's composables hand to their
// callbacks and that read values back out of Compose state.

private fun setText26(
    state: MutableState<String>,
    s: String,
) {
    // Assigns the text. The setters from here to the end differ only in the state type they write
    // and in whether they are private.
    state.value = s
}

private fun setText35(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

/**
 * Returns the flag from a read-only State, so a MutableState can be passed too.
 */
private fun readFlag37(
    state: State<Boolean>,
): Boolean = state.value

private fun readFlag38(
    state: State<Boolean>,
): Boolean = state.value

private fun readText39(
    state: State<String>,
): String = state.value

/**
 * Returns the list instance the state holds; no copy is made here.
 */
private fun readList40(
    state: State<List<String>>,
): List<String> = state.value

private fun readText41(
    state: State<String>,
): String = state.value

private fun readText42(
    state: State<String>,
): String = state.value

private fun readFlag44(
    state: State<Boolean>,
): Boolean = state.value

private fun readFlag45(
    state: State<Boolean>,
): Boolean = state.value

private fun readText46(
    state: State<String>,
): String = state.value

private fun readText47(
    state: State<String>,
): String = state.value

/**
 * Reads a boxed State<Long>, unlike the MutableLongState setters that write longValue.
 */
private fun readLong48(
    state: State<Long>,
): Long = state.value

private fun setText57(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText60(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText66(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

/**
 * Public, so it can be called from outside this file, unlike the private helpers around it.
 */
fun setRoute82(
    state: MutableState<CallAudioRoute>,
    route: CallAudioRoute,
) {
    state.value = route
}

/**
 * Replaces the whole route list; applyAudioRouteResult writes the same kind of state directly from
 * the router.
 */
fun setRouteList88(
    state: MutableState<List<CallAudioRoute>>,
    list: List<CallAudioRoute>,
) {
    state.value = list
}

fun setText94(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

/**
 * Takes a non-null CallDto state, unlike the nullable call state the action helpers use.
 */
private fun setDto103(
    state: MutableState<CallDto>,
    dto: CallDto,
) {
    state.value = dto
}

fun setText106(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

fun setText109(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

/**
 * Writes longValue on a MutableLongState, so no boxed Long is created.
 */
fun setLong112(
    state: MutableLongState,
    l: Long,
) {
    state.longValue = l
}

fun setText117(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun readFlag135(
    state: State<Boolean>,
): Boolean = state.value

private fun readFlag137(
    state: State<Boolean>,
): Boolean = state.value

/**
 * Accepts only a non-null session. Clearing to null, as transitionToEndScreen does, goes through
 * the state directly.
 */
fun setSession140(
    state: MutableState<WebRtcSession?>,
    session: WebRtcSession,
) {
    state.value = session
}

private fun setText143(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

fun setText146(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

fun setText149(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

fun setText168(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText183(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText186(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText189(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

fun setText198(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

fun setText213(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

fun setLong216(
    state: MutableLongState,
    l: Long,
) {
    state.longValue = l
}

private fun setLong219(
    state: MutableLongState,
    l: Long,
) {
    state.longValue = l
}

private fun setLong222(
    state: MutableLongState,
    l: Long,
) {
    state.longValue = l
}

fun setText241(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

fun setText244(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText247(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

fun setText250(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText253(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setLong256(
    state: MutableLongState,
    l: Long,
) {
    state.longValue = l
}

private fun setLong259(
    state: MutableLongState,
    l: Long,
) {
    state.longValue = l
}

fun setLong262(
    state: MutableLongState,
    l: Long,
) {
    state.longValue = l
}

/**
 * Returns the participant list the state holds, as is.
 */
private fun readParticipants270(
    state: State<List<SfuParticipantUi>>,
): List<SfuParticipantUi> = state.value

private fun readText272(
    state: State<String>,
): String = state.value

private fun readFlag274(
    state: State<Boolean>,
): Boolean = state.value

private fun readFlag276(
    state: State<Boolean>,
): Boolean = state.value

private fun readText278(
    state: State<String>,
): String = state.value

private fun setText281(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun readFlag283(
    state: State<Boolean>,
): Boolean = state.value

private fun readFlag285(
    state: State<Boolean>,
): Boolean = state.value

private fun readText287(
    state: State<String>,
): String = state.value

/**
 * Returns the reaction event list held by the state.
 */
private fun readReactions289(
    state: State<List<CallReactionEvent>>,
): List<CallReactionEvent> = state.value

private fun readText291(
    state: State<String>,
): String = state.value

private fun readFlag293(
    state: State<Boolean>,
): Boolean = state.value

private fun readText295(
    state: State<String>,
): String = state.value

private fun readText297(
    state: State<String>,
): String = state.value

/**
 * Replaces the reaction list as a whole.
 */
fun setReactions309(
    state: MutableState<List<CallReactionEvent>>,
    list: List<CallReactionEvent>,
) {
    state.value = list
}

private fun setText312(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText318(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText324(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

fun setText336(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

/**
 * Replaces the stored quality snapshot object.
 */
fun setQuality342(
    state: MutableState<CallQualitySnapshot>,
    snapshot: CallQualitySnapshot,
) {
    state.value = snapshot
}

fun setText348(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setInventory351(
    state: MutableState<IceServerInventory>,
    inventory: IceServerInventory,
) {
    state.value = inventory
}

private fun setQuality354(
    state: MutableState<CallQualitySnapshot>,
    snapshot: CallQualitySnapshot,
) {
    state.value = snapshot
}

private fun setText357(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

/**
 * Writes the primitive intValue.
 */
fun setInt372(
    state: MutableIntState,
    i: Int,
) {
    state.intValue = i
}

fun setText375(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

/**
 * Nullable pair: passing null clears it, unlike the non-null Pair state that callScreenLambda377
 * reads.
 */
private fun setPair378(
    state: MutableState<Pair<String, Boolean>?>,
    pair: Pair<String, Boolean>?,
) {
    state.value = pair
}

fun setLong381(
    state: MutableLongState,
    l: Long,
) {
    state.longValue = l
}

fun setInt384(
    state: MutableIntState,
    i: Int,
) {
    state.intValue = i
}

fun setLong387(
    state: MutableLongState,
    l: Long,
) {
    state.longValue = l
}

fun setText399(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

fun setText402(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

/**
 * Stores the network quality badge value.
 */
fun setBadge411(
    state: MutableState<CallNetworkQualityBadge>,
    badge: CallNetworkQualityBadge,
) {
    state.value = badge
}

fun setInt414(
    state: MutableIntState,
    i: Int,
) {
    state.intValue = i
}

private fun setText423(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

/**
 * Accepts null to clear the participant; setParticipant429 has the same shape for a second state.
 */
private fun setParticipant426(
    state: MutableState<SfuParticipantUi?>,
    ui: SfuParticipantUi?,
) {
    state.value = ui
}

private fun setParticipant429(
    state: MutableState<SfuParticipantUi?>,
    ui: SfuParticipantUi?,
) {
    state.value = ui
}

private fun setText435(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText441(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText447(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText450(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText453(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText456(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText465(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setText468(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

/**
 * Same plain write as the other text setters.
 */
private fun setText505(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}
