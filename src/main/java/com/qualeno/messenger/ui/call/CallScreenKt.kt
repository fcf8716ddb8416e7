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

/**
 * Each helper reads or writes exactly one state holder and does nothing else; the number suffix
 * only keeps the names apart.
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

private fun callScreenLambda255(state: MutableLongState): Long {
    return state.longValue
}

private fun callScreenLambda258(state: MutableLongState): Long {
    return state.longValue
}

private fun callScreenLambda261(state: MutableLongState): Long {
    return state.longValue
}

private fun callScreenLambda264(state: MutableState<Boolean>): Boolean {
    return state.value
}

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

private fun callScreenLambda371(state: MutableIntState): Int {
    return state.intValue
}

private fun callScreenLambda374(state: MutableState<String>): String {
    return state.value
}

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
 * Cancels the incoming-call notification for this callId through the messaging service.
 */
private fun dismissCallNotification(context: Context, callId: String) {
    MessengerMessagingService.cancelIncomingCallNotification(context, callId)
}

// True when the current hold message is one of the hold guard or failure notices.
private fun holdHonestyFailed(holdMessage: MutableState<String?>): Boolean {
    // A null message never counts as a failure.
    val m = callScreenLambda108(holdMessage) ?: return false
    // These texts must match, character for character, the notices that toggleCallHold writes,
    // including the typographic ellipsis, dash and apostrophe; edit both places together.
    if (m == "Still switching Hold…" || m == "Join the call before Hold." || m == "Exit PiP before Hold / Resume." || m == "Expand the call before Hold / Resume." || m == "Media isn’t ready — wait until Connected, then Hold." || m == "Group room isn’t ready — wait until connected, then Hold." || m == "Hold failed — try again (OEM / LiveKit may block).") {
        return true
    }
    // Looser match for reworded notices: any text containing "Hold failed", or "Hold" together
    // with PiP, Expand, Join, ready or OEM, in any case. "hold failed — timeout" gives true; "On
    // hold" gives false.
    return m.contains("Hold failed", ignoreCase = true) || (m.contains("Hold", ignoreCase = true) && (m.contains("PiP", ignoreCase = true) || m.contains("Expand", ignoreCase = true) || m.contains("Join", ignoreCase = true) || m.contains("ready", ignoreCase = true) || m.contains("OEM", ignoreCase = true)))
}

private fun dismissHoldHonesty(holdMessage: MutableState<String?>, holdTip: MutableState<String?>) {
    // The tip is always cleared, but the message only when it is a failure or guard notice, so
    // other status text stays on screen.
    if (holdHonestyFailed(holdMessage)) {
        callScreenLambda109(holdMessage, null)
    }
    callScreenLambda213(holdTip, null)
}

// Checks that hold can be switched now, flips hold on the group room or the direct session,
// and saves camera/mic on hold so they can be restored on resume.
private fun toggleCallHold(isGroup: Boolean, adapter: LiveKitSfuRoomAdapter?, holdSwitching: MutableState<Boolean>, holdTip: MutableState<String?>, holdMessage: MutableState<String?>, pipActive: MutableState<Boolean>, expanded: MutableState<Boolean>, callStatus: MutableState<String>, roomStatus: MutableState<String>, webRtcSession: MutableState<WebRtcSession?>, onHold: MutableState<Boolean>, savedCameraEnabled: MutableState<Boolean>, cameraRestore: MutableState<Boolean>, savedMicEnabled: MutableState<Boolean>, micRestore: MutableState<Boolean>, sfuActive: MutableState<Boolean>, pendingResume: MutableState<Boolean>) {
    // Guards run in a fixed order: switching in progress, PiP, expanded, call status, then media
    // readiness. Each one returns before holdSwitching is set, so a refused tap changes only the
    // message and the tip.
    if (callScreenLambda209(holdSwitching)) {
        // Each guard passes a single true flag at its own position; that position picks the tip.
        callScreenLambda213(holdTip, CallHoldHonesty.softTip(false, false, true, false, false, false, false, false, false, false, false, false, false, false))
        callScreenLambda109(holdMessage, "Still switching Hold…")
        return
    }
    if (callScreenLambda326(pipActive)) {
        callScreenLambda109(holdMessage, "Exit PiP before Hold / Resume.")
        callScreenLambda213(holdTip, CallHoldHonesty.softTip(false, false, false, false, false, false, false, false, true, false, false, false, false, false))
        return
    }
    if (callScreenLambda329(expanded)) {
        callScreenLambda109(holdMessage, "Expand the call before Hold / Resume.")
        callScreenLambda213(holdTip, CallHoldHonesty.softTip(false, false, false, false, false, false, false, false, false, true, false, false, false, false))
        return
    }
    val statusNow = callScreenLambda105(callStatus)
    // Only these three statuses allow Hold; any other value, including an empty string, is
    // refused.
    if (statusNow !in listOf("accepted", "connected", "reconnecting")) {
        callScreenLambda109(holdMessage, "Join the call before Hold.")
        callScreenLambda213(holdTip, CallHoldHonesty.softTip(false, false, false, false, false, false, false, true, false, false, false, false, false, false))
        return
    }
    if (isGroup) {
        // The group room also accepts "connecting", which the call status check above does not.
        if (adapter == null || callScreenLambda167(roomStatus) !in listOf("connected", "reconnecting", "connecting")) {
            callScreenLambda109(holdMessage, "Group room isn’t ready — wait until connected, then Hold.")
            callScreenLambda213(holdTip, CallHoldHonesty.softTip(false, false, false, false, false, false, false, false, false, false, false, true, false, false))
            return
        }
    } else {
        // A direct call needs a live session; the group path instead needs a non-null adapter.
        if (callScreenLambda139(webRtcSession) == null) {
            callScreenLambda109(holdMessage, "Media isn’t ready — wait until Connected, then Hold.")
            callScreenLambda213(holdTip, CallHoldHonesty.softTip(false, false, false, false, false, false, false, false, false, false, true, false, false, false))
            return
        }
    }
    // Set before setOnHold so a second tap during the switch hits the first guard. Every path
    // after this line resets it, on failure and at the end.
    callScreenLambda210(holdSwitching, true)
    val nextOnHold = !callScreenLambda200(onHold)
    callScreenLambda213(holdTip, if (nextOnHold) {
        CallHoldHonesty.softTip(false, false, false, true, false, false, false, false, false, false, false, false, false, false)
    } else {
        CallHoldHonesty.softTip(false, false, false, false, true, false, false, false, false, false, false, false, false, false)
    })
    if (nextOnHold) {
        // The camera and mic flags are copied before the API call and before they are cleared
        // further down. In the other order, false would be copied and resume would leave both off.
        callScreenLambda204(cameraRestore, callScreenLambda173(savedCameraEnabled))
        callScreenLambda207(micRestore, callScreenLambda176(savedMicEnabled))
    }
    // runCatching turns any exception from setOnHold into a failure result, so the failure branch
    // can still reset holdSwitching.
    val apiResult = runCatching {
        if (isGroup) {
            adapter?.setOnHold(nextOnHold)
        } else {
            // The session is read again here; if it is now null, no call is made and the toggle
            // still counts as success.
            callScreenLambda139(webRtcSession)?.setOnHold(nextOnHold)
        }
    }
    // On failure onHold is left as it was, so the next tap tries the same direction again. The
    // restore copies have already been overwritten by then.
    if (apiResult.isFailure) {
        callScreenLambda213(holdTip, CallHoldHonesty.softTip(false, false, false, false, false, false, true, false, false, false, false, false, false, false))
        callScreenLambda109(holdMessage, "Hold failed — try again (OEM / LiveKit may block).")
        callScreenLambda210(holdSwitching, false)
        return
    }
    if (nextOnHold) {
        callScreenLambda174(savedCameraEnabled, false)
        // savedMicEnabled is changed only when sfuActive is false; with SFU active it keeps its
        // value through hold and resume.
        if (!callScreenLambda191(sfuActive)) {
            callScreenLambda177(savedMicEnabled, false)
        }
        callScreenLambda180(pendingResume, false)
    } else {
        // On resume, camera and mic get back the values copied when Hold was turned on.
        callScreenLambda174(savedCameraEnabled, callScreenLambda203(cameraRestore))
        if (!callScreenLambda191(sfuActive)) {
            callScreenLambda177(savedMicEnabled, callScreenLambda206(micRestore))
        }
    }
    // onHold flips only after the API call succeeded, so the UI state never runs ahead of the
    // media state.
    callScreenLambda201(onHold, nextOnHold)
    // A null message is treated as empty, so nothing is cleared.
    val holdMsgNow = callScreenLambda108(holdMessage) ?: ""
    // Clears any leftover notice that mentions Hold or Resume, including guard notices from
    // earlier taps; other messages are kept.
    if (holdMsgNow.contains("Resume", ignoreCase = true) || holdMsgNow.contains("Hold", ignoreCase = true)) {
        callScreenLambda109(holdMessage, null)
    }
    callScreenLambda213(holdTip, if (nextOnHold) {
        // The tip shown after going on hold depends on whether the SFU path is active.
        CallHoldHonesty.softTip(false, false, false, false, false, false, false, false, false, false, false, false, true, callScreenLambda191(sfuActive))
    } else {
        CallHoldHonesty.softTip(false, false, false, false, false, true, false, false, false, false, false, false, false, false)
    })
    // Released last, after onHold and the tip are final, so a new tap sees the finished state.
    callScreenLambda210(holdSwitching, false)
}
