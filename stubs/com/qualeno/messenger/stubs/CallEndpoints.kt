/*
 * STAND-IN for the app's backend: the call lifecycle of data/CallRepository.kt (POST calls, GET calls/{uuid},
 * POST calls/{uuid}/accept, /reject, /end, /metrics, /sfu-credentials, /sfu-remove-participant, /signal,
 * GET calls/{uuid}/signals, GET calls/ringing, POST calls/end-own-ringing, GET calls/ice-servers and
 * GET calls/sfu-config). A call is a record in this state (caller, callees, modes, status ringing ->
 * accepted | rejected | missed -> ended) with its signals under increasing ids; every change is published
 * on the users' private channels as messenger.call.* events with {call, signal}, as RealtimeHub binds them.
 * No push service and no SFU (LiveKit) exist here: push_ring says push is not configured, sfu-config says
 * the SFU is off and sfu-credentials mint no token; the media itself is not rebuilt.
 */
package com.qualeno.messenger.stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User

/** One signal of a call (offer, answer, ice ...), sent by [senderId]. */
class StandInCallSignal(
    val id: Long,
    val senderId: Long,
    val type: String,
    val payload: JsonElement,
    val createdAt: String,
)

/** One call: [calleeIds] are rung; [joinedIds] are in the call (the caller and whoever accepted). */
class StandInCall(
    val id: Long,
    val uuid: String,
    val conversationUuid: String,
    val conversationId: Long,
    val conversationType: String,
    val callerId: Long,
    val calleeIds: List<Long>,
    val mediaMode: String,
    val roomMode: String,
    var status: String,
    val ringingAt: String,
    var acceptedAt: String? = null,
    var endedAt: String? = null,
    var endReason: String? = null,
    val joinedIds: MutableList<Long> = mutableListOf(),
    val declinedIds: MutableList<Long> = mutableListOf(),
    val signals: MutableList<StandInCallSignal> = mutableListOf(),
    val metrics: MutableList<JsonElement> = mutableListOf(),
) {
    val isActive: Boolean get() = status == CALL_RINGING || status == CALL_ACCEPTED
    fun involves(userId: Long): Boolean = userId == callerId || userId in calleeIds
}

/** ICE servers and SFU settings that calls/ice-servers and calls/sfu-config answer from. */
class CallArea {
    val calls = mutableListOf<StandInCall>()
    val iceServers = mutableListOf<Map<String, Any?>>(mapOf("urls" to listOf("stun:127.0.0.1:3478")))
    var sfuEnabled = false
}

const val CALL_RINGING = "ringing"
const val CALL_ACCEPTED = "accepted"
const val CALL_REJECTED = "rejected"
const val CALL_MISSED = "missed"
const val CALL_ENDED = "ended"
const val EVENT_CALL_INCOMING = "messenger.call.incoming"
const val EVENT_CALL_ACCEPTED = "messenger.call.accepted"
const val EVENT_CALL_REJECTED = "messenger.call.rejected"
const val EVENT_CALL_ENDED = "messenger.call.ended"
const val EVENT_CALL_SIGNAL = "messenger.call.signal"

private val callGson = Gson()

val StandInState.callArea: CallArea
    get() = synchronized(this) { areaState.getOrPut("calls") { CallArea() } as CallArea }

/** Every call of this state, oldest first (tests and the call-link and history endpoints read them). */
fun StandInState.calls(): List<StandInCall> = synchronized(this) { callArea.calls.toList() }

fun StandInState.callByUuid(uuid: String): StandInCall? = synchronized(this) { callArea.calls.firstOrNull { it.uuid == uuid } }

/** The calls [userId] made or was rung for, newest first. */
fun StandInState.callsOf(userId: Long): List<StandInCall> =
    synchronized(this) { callArea.calls.filter { it.involves(userId) }.reversed() }

/**
 * [caller] starts a call in [conversationUuid]: rings [calleeId] (who must be another member) or, without one,
 * every other member; publishes messenger.call.incoming to each callee. Refused while the caller has a call of
 * their own still ringing (POST calls/end-own-ringing clears those).
 */
fun StandInState.startCall(
    caller: User,
    conversationUuid: String,
    calleeId: Long? = null,
    mediaMode: String = "audio",
    roomMode: String = "p2p",
): StandInCall = synchronized(this) {
    val conv = memberConversation(conversationUuid, caller)
    if (mediaMode !in listOf("audio", "video")) throw HttpError(422, "The media mode must be audio or video.")
    if (roomMode !in listOf("p2p", "sfu")) throw HttpError(422, "The room mode must be p2p or sfu.")
    val callees = if (calleeId != null) {
        if (calleeId == caller.id) throw HttpError(422, "You cannot call yourself.")
        if (calleeId !in conv.memberIds) throw HttpError(422, "The callee is not in this conversation.")
        listOf(calleeId)
    } else {
        conv.memberIds.filter { it != caller.id }
    }
    if (callees.isEmpty()) throw HttpError(422, "There is nobody to call in this conversation.")
    if (callArea.calls.any { it.callerId == caller.id && it.status == CALL_RINGING }) {
        throw HttpError(409, "You already have a call ringing.")
    }
    val call = StandInCall(
        id = nextId(),
        uuid = uuid(),
        conversationUuid = conv.uuid,
        conversationId = conv.id,
        conversationType = conv.type,
        callerId = caller.id,
        calleeIds = callees,
        mediaMode = mediaMode,
        roomMode = roomMode,
        status = CALL_RINGING,
        ringingAt = now(),
    )
    call.joinedIds += caller.id
    callArea.calls += call
    publishCall(call, EVENT_CALL_INCOMING, callees)
    call
}

/** The call as CallDto parses it. */
fun StandInState.callJson(call: StandInCall): Map<String, Any?> = mapOf(
    "uuid" to call.uuid,
    "status" to call.status,
    "media_mode" to call.mediaMode,
    "room_mode" to call.roomMode,
    "sfu_room_id" to if (call.roomMode == "sfu") "call-${call.uuid}" else null,
    "has_video" to (call.mediaMode == "video"),
    "caller_id" to call.callerId,
    "callee_id" to call.calleeIds.first(),
    "conversation_id" to call.conversationId,
    "conversation_uuid" to call.conversationUuid,
    "conversation_type" to call.conversationType,
    "end_reason" to call.endReason,
    "caller" to userById(call.callerId)?.let(::userJson),
    "callee" to userById(call.calleeIds.first())?.let(::userJson),
    "ringing_at" to call.ringingAt,
    "accepted_at" to call.acceptedAt,
    "ended_at" to call.endedAt,
)

private fun StandInState.signalJson(s: StandInCallSignal): Map<String, Any?> =
    mapOf("id" to s.id, "type" to s.type, "sender_id" to s.senderId, "payload" to s.payload, "created_at" to s.createdAt)

/** Publishes [event] with {call, signal} on the private channel of each of [userIds]. */
private fun StandInState.publishCall(call: StandInCall, event: String, userIds: List<Long>, signal: StandInCallSignal? = null) {
    val data = callGson.toJson(mapOf("call" to callJson(call), "signal" to signal?.let { signalJson(it) }))
    userIds.distinct().forEach { publish(StandInState.userChannel(it), event, data) }
}

private fun StandInState.everyoneOf(call: StandInCall): List<Long> = listOf(call.callerId) + call.calleeIds

/** The call [uuid] when [me] is its caller or a callee: 404 when there is none, 403 when [me] is not in it. */
private fun StandInState.myCall(uuid: String, me: User): StandInCall {
    val call = callByUuid(uuid) ?: throw HttpError(404, "Call not found.")
    if (!call.involves(me.id)) throw HttpError(403, "You are not in this call.")
    return call
}

/** Ends an active call: a call still ringing is missed (the caller gave up), an accepted one ended. */
private fun StandInState.finishCall(call: StandInCall, reason: String) {
    call.status = if (call.status == CALL_RINGING) CALL_MISSED else CALL_ENDED
    call.endReason = reason
    call.endedAt = now()
    publishCall(call, EVENT_CALL_ENDED, everyoneOf(call))
}

/** [me] answers [call]: refused unless [me] is rung and the call still rings. */
fun StandInState.acceptCall(call: StandInCall, me: User): StandInCall = synchronized(this) {
    if (me.id !in call.calleeIds) throw HttpError(403, "Only a callee can answer this call.")
    if (call.status != CALL_RINGING) throw HttpError(409, "The call is no longer ringing.")
    call.status = CALL_ACCEPTED
    call.acceptedAt = now()
    call.joinedIds += me.id
    publishCall(call, EVENT_CALL_ACCEPTED, everyoneOf(call))
    call
}

/** [me] declines [call]; it is rejected once every callee has declined. */
fun StandInState.rejectCall(call: StandInCall, me: User): StandInCall = synchronized(this) {
    if (me.id !in call.calleeIds) throw HttpError(403, "Only a callee can decline this call.")
    if (call.status != CALL_RINGING) throw HttpError(409, "The call is no longer ringing.")
    if (me.id !in call.declinedIds) call.declinedIds += me.id
    if (call.declinedIds.containsAll(call.calleeIds)) {
        call.status = CALL_REJECTED
        call.endReason = "declined"
        call.endedAt = now()
    }
    publishCall(call, EVENT_CALL_REJECTED, everyoneOf(call))
    call
}

/** [me] hangs up [call] (or cancels it while it rings); a call already over stays as it is. */
fun StandInState.endCall(call: StandInCall, me: User): StandInCall = synchronized(this) {
    if (call.isActive) finishCall(call, if (call.status == CALL_RINGING && me.id == call.callerId) "cancelled" else "hangup")
    call
}

fun StandInServer.callEndpoints() {
    route("GET", "calls/ringing") { call ->
        val me = call.user()
        val state = call.state
        mapOf("calls" to state.callArea.calls.filter { it.status == CALL_RINGING && me.id in it.calleeIds && me.id !in it.declinedIds }
            .map { state.callJson(it) })
    }

    route("POST", "calls/end-own-ringing") { call ->
        val me = call.user()
        val own = call.state.callArea.calls.filter { it.callerId == me.id && it.status == CALL_RINGING }
        own.forEach { call.state.finishCall(it, "cancelled") }
        mapOf("message" to "Ended ${own.size} ringing call(s).")
    }

    route("GET", "calls/ice-servers") { call ->
        call.user()
        val servers = call.state.callArea.iceServers
        val urls = servers.flatMap { (it["urls"] as? List<*>).orEmpty() }.map { it.toString() }
        val turn = urls.count { it.startsWith("turn:") || it.startsWith("turns:") }
        mapOf(
            "ice_servers" to servers,
            "turn_configured" to (turn > 0),
            "stun_count" to urls.count { it.startsWith("stun:") },
            "turn_count" to turn,
            "production_ready" to (turn > 0),
            "note" to if (turn > 0) null else "No TURN server is configured; calls behind strict NATs may not connect.",
        )
    }

    route("GET", "calls/sfu-config") { call ->
        call.user()
        val on = call.state.callArea.sfuEnabled
        mapOf(
            "sfu" to mapOf(
                "enabled" to on,
                "provider" to "livekit",
                "adapter" to "livekit",
                "configured" to false,
                "ready" to false,
                "credentials_mintable" to false,
                "note" to "No SFU server is configured.",
            ),
        )
    }

    route("POST", "calls") { call ->
        val me = call.user()
        val state = call.state
        val conversationUuid = call.str("conversation_uuid")?.takeIf { it.isNotBlank() }
            ?: throw HttpError(422, "The conversation uuid field is required.")
        val calleeId = call.body.get("callee_id")?.takeUnless { it.isJsonNull }?.asLong
        val started = state.startCall(me, conversationUuid, calleeId, call.str("media_mode") ?: "audio", call.str("room_mode") ?: "p2p")
        val tokens = started.calleeIds.sumOf { id -> state.devices.values.count { it == id } }
        mapOf(
            "call" to state.callJson(started),
            "push_ring" to mapOf(
                "token_count" to tokens,
                "sent_ok" to 0,
                "skipped_reason" to "push_not_configured",
                "push_configured" to false,
                "push_debug" to false,
            ),
        )
    }

    route("GET", "calls/{uuid}") { call ->
        val state = call.state
        mapOf("call" to state.callJson(state.myCall(call.groups[0], call.user())))
    }

    route("POST", "calls/{uuid}/accept") { call ->
        val me = call.user()
        val state = call.state
        mapOf("call" to state.callJson(state.acceptCall(state.myCall(call.groups[0], me), me)))
    }

    route("POST", "calls/{uuid}/reject") { call ->
        val me = call.user()
        val state = call.state
        mapOf("call" to state.callJson(state.rejectCall(state.myCall(call.groups[0], me), me)))
    }

    route("POST", "calls/{uuid}/end") { call ->
        val me = call.user()
        val state = call.state
        mapOf("call" to state.callJson(state.endCall(state.myCall(call.groups[0], me), me)))
    }

    route("POST", "calls/{uuid}/metrics") { call ->
        val me = call.user()
        val state = call.state
        val c = state.myCall(call.groups[0], me)
        val metrics = call.body.get("metrics")?.takeIf { it.isJsonObject }
            ?: throw HttpError(422, "The metrics field must be an object.")
        c.metrics += metrics
        mapOf("call" to state.callJson(c))
    }

    route("POST", "calls/{uuid}/signal") { call ->
        val me = call.user()
        val state = call.state
        val c = state.myCall(call.groups[0], me)
        if (!c.isActive) throw HttpError(409, "The call has ended.")
        val type = call.str("type")?.takeIf { it.isNotBlank() } ?: throw HttpError(422, "The type field is required.")
        val payload = call.body.get("payload")?.takeIf { it.isJsonObject }
            ?: throw HttpError(422, "The payload field must be an object.")
        val signal = StandInCallSignal(state.nextId(), me.id, type, payload, state.now())
        c.signals += signal
        state.publishCall(c, EVENT_CALL_SIGNAL, state.everyoneOf(c).filter { it != me.id }, signal)
        mapOf("signal" to state.signalJson(signal))
    }

    route("GET", "calls/{uuid}/signals") { call ->
        val me = call.user()
        val state = call.state
        val c = state.myCall(call.groups[0], me)
        val after = call.query("after_id")?.toLongOrNull() ?: 0L
        mapOf(
            "call" to state.callJson(c),
            "signals" to c.signals.filter { it.id > after && it.senderId != me.id }.map { state.signalJson(it) },
        )
    }

    route("POST", "calls/{uuid}/sfu-credentials") { call ->
        val me = call.user()
        val state = call.state
        val c = state.myCall(call.groups[0], me)
        if (!c.isActive) throw HttpError(409, "The call has ended.")
        mapOf(
            "credentials" to mapOf(
                "provider" to "livekit",
                "adapter" to "livekit",
                "room_name" to "call-${c.uuid}",
                "identity" to "user-${me.id}",
                "display_name" to me.name,
                "mode" to c.mediaMode,
                "can_moderate" to (me.id == c.callerId),
                "room_admin" to (me.id == c.callerId),
                "error" to "sfu_not_configured",
                "note" to "No SFU server is configured; no token was minted.",
            ),
        )
    }

    route("POST", "calls/{uuid}/sfu-remove-participant") { call ->
        val me = call.user()
        val state = call.state
        val c = state.myCall(call.groups[0], me)
        if (me.id != c.callerId) throw HttpError(403, "Only the host can remove participants.")
        val identity = call.str("identity")?.takeIf { it.isNotBlank() } ?: throw HttpError(422, "The identity field is required.")
        val target = identity.removePrefix("user-").toLongOrNull()?.takeIf { it in c.joinedIds && it != me.id }
            ?: throw HttpError(404, "No such participant in this call.")
        c.joinedIds -= target
        mapOf("message" to "Participant removed.")
    }
}
