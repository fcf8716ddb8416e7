package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.qualeno.messenger.call.CallAudioRoute
import com.qualeno.messenger.call.CallNetworkQualityBadge
import com.qualeno.messenger.call.CallQualitySnapshot
import com.qualeno.messenger.call.CallReactionEvent
import com.qualeno.messenger.call.IceServerInventory
import com.qualeno.messenger.call.SfuParticipantUi
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.api.CallDto
import kotlin.Pair

// This file holds one section of the call screen's top-level helpers: small
// state setters and readers that the screen's composables hand to their
// callbacks and that read values back out of Compose state.

private fun setText26(
    state: MutableState<String>,
    s: String,
) {
    // The write goes into the Compose snapshot, so observing readers are invalidated. The string
    // is stored as is, with no trimming or check, so an empty string is kept too.
    state.value = s
}

private fun setText35(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

/**
 * Reading value inside a composition records a dependency, so that scope recomposes when the state
 * changes. Reading it from a plain callback only takes the current value.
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

fun setRoute82(
    state: MutableState<CallAudioRoute>,
    route: CallAudioRoute,
) {
    state.value = route
}

fun setRouteList88(
    state: MutableState<List<CallAudioRoute>>,
    list: List<CallAudioRoute>,
) {
    // As with the reactions, readers are notified only when a new list is assigned.
    state.value = list
}

fun setText94(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setDto103(
    state: MutableState<CallDto>,
    dto: CallDto,
) {
    // The whole DTO is replaced. Readers see the change only through this assignment, not through
    // changes made to fields of the object already held.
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

fun setLong112(
    state: MutableLongState,
    l: Long,
) {
    // Writing longValue on a MutableLongState stores the primitive directly. This avoids the
    // boxing a MutableState<Long> would need on every update.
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

fun setSession140(
    state: MutableState<WebRtcSession?>,
    session: WebRtcSession,
) {
    // The parameter is non-null, so this setter can only install a session. Nothing here puts the
    // state back to null once a session has been set.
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
 * The returned list is the one held at the moment of the read. A later assignment to the state
 * does not change a list already returned.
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

fun setReactions309(
    state: MutableState<List<CallReactionEvent>>,
    list: List<CallReactionEvent>,
) {
    // Compose tracks the assignment of a new list, not edits made inside the list already held.
    // Callers must pass a fresh list for readers to update.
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

fun setInt372(
    state: MutableIntState,
    i: Int,
) {
    // The int state stores a primitive, so frequent updates do not allocate boxed values.
    state.intValue = i
}

fun setText375(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setPair378(
    state: MutableState<Pair<String, Boolean>?>,
    pair: Pair<String, Boolean>?,
) {
    // Passing null clears the pair. This differs from the session setter, so callers can use it to
    // drop the current value.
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

private fun setParticipant426(
    state: MutableState<SfuParticipantUi?>,
    ui: SfuParticipantUi?,
) {
    // Null is accepted, so this also clears the held participant.
    state.value = ui
}

private fun setParticipant429(
    state: MutableState<SfuParticipantUi?>,
    ui: SfuParticipantUi?,
) {
    // Same contract as the setter above: a null argument clears the participant.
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

private fun setText505(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}
