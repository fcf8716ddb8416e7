/*
 * STAND-IN for the app's backend: the calls tab of data/CallRepository.kt — GET calls/history (the user's
 * calls from CallEndpoints.kt's call records, newest first) and call links: POST calls/links, GET
 * calls/links/mine, GET calls/links/{token}, POST calls/links/{token}/join, POST calls/links/{token}/revoke.
 * A link belongs to its host; a signed-in guest who joins it rings the host in their direct chat, the way
 * POST calls starts a call (StandInState.startCall). A revoked or expired link cannot be joined; a 1:1
 * ("direct") link is refused while a call made through it is still active.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.Conversation
import com.qualeno.messenger.stubs.StandInState.User
import java.time.Duration
import java.time.Instant

/** One call link of [hostId]; [callUuids] are the calls guests started through it. */
class StandInCallLink(
    val token: String,
    val hostId: Long,
    val mediaMode: String,
    val kind: String,
    val conversationUuid: String?,
    val note: String?,
    val expiresAt: String?,
    val createdAt: String,
    var revokedAt: String? = null,
    val callUuids: MutableList<String> = mutableListOf(),
)

val StandInState.callLinks: MutableList<StandInCallLink>
    @Suppress("UNCHECKED_CAST")
    get() = synchronized(this) { areaState.getOrPut("call-links") { mutableListOf<StandInCallLink>() } as MutableList<StandInCallLink> }

fun StandInState.callLink(token: String): StandInCallLink? = synchronized(this) { callLinks.firstOrNull { it.token == token } }

private fun StandInCallLink.expired(): Boolean = expiresAt?.let { Instant.parse(it).isBefore(Instant.now()) } == true

private fun StandInCallLink.status(): String = when {
    revokedAt != null -> "revoked"
    expired() -> "expired"
    else -> "active"
}

private fun StandInState.callLinkJson(link: StandInCallLink): Map<String, Any?> = mapOf(
    "token" to link.token,
    "url" to "https://qualeno.example/m/call/${link.token}",
    "status" to link.status(),
    "note" to link.note,
    "kind" to link.kind,
    "joinable" to (link.status() == "active"),
    "media_mode" to link.mediaMode,
    "created_by_name" to userById(link.hostId)?.name,
    "expires_at" to link.expiresAt,
    "revoked_at" to link.revokedAt,
    "join_count" to link.callUuids.size,
)

/** [me]'s direct chat with [peer], created when there is none (as POST conversations/direct does). */
private fun StandInState.directChat(me: User, peer: User): Conversation = synchronized(this) {
    conversations.firstOrNull { it.type == "direct" && it.memberIds.size == 2 && me.id in it.memberIds && peer.id in it.memberIds }
        ?: Conversation(nextId(), uuid(), "direct", null, mutableListOf(me.id, peer.id), now()).also { conversations += it }
}

private fun StandInState.createCallLink(
    host: User,
    mediaMode: String,
    kind: String,
    conversationUuid: String?,
    expiresIn: String?,
    note: String?,
): StandInCallLink = synchronized(this) {
    if (mediaMode !in listOf("audio", "video")) throw HttpError(422, "The media mode must be audio or video.")
    if (kind !in listOf("direct", "open")) throw HttpError(422, "The kind must be direct or open.")
    conversationUuid?.let { memberConversation(it, host) }
    val ttl = when (expiresIn ?: "24h") {
        "15m" -> Duration.ofMinutes(15)
        "1h" -> Duration.ofHours(1)
        "24h" -> Duration.ofHours(24)
        "7d" -> Duration.ofDays(7)
        "none" -> null
        else -> throw HttpError(422, "The expires in field must be one of 15m, 1h, 24h, 7d, none.")
    }
    val token = (1..10).map { "abcdefghijkmnpqrstuvwxyz23456789".random() }.joinToString("")
    StandInCallLink(
        token = token,
        hostId = host.id,
        mediaMode = mediaMode,
        kind = kind,
        conversationUuid = conversationUuid,
        note = note?.trim()?.takeIf { it.isNotEmpty() }?.take(120),
        expiresAt = ttl?.let { Instant.now().plus(it).toString() },
        createdAt = now(),
    ).also { callLinks += it }
}

/** [guest] joins [link]: rings the host in the link's chat (or their direct chat) and counts the join. */
private fun StandInState.joinCallLink(link: StandInCallLink, guest: User): StandInCall = synchronized(this) {
    when (link.status()) {
        "revoked" -> throw HttpError(410, "This call link was revoked.")
        "expired" -> throw HttpError(410, "This call link has expired.")
    }
    val host = userById(link.hostId) ?: throw HttpError(404, "Call link not found.")
    if (link.kind == "direct" && link.callUuids.any { callByUuid(it)?.isActive == true }) {
        throw HttpError(409, "This call link is already in use.")
    }
    val conv = link.conversationUuid?.let { uuid -> conversations.firstOrNull { it.uuid == uuid && guest.id in it.memberIds } }
        ?: directChat(guest, host)
    val call = startCall(guest, conv.uuid, host.id, link.mediaMode)
    link.callUuids += call.uuid
    call
}

fun StandInServer.callLinkEndpoints() {
    route("GET", "calls/history") { call ->
        val me = call.user()
        val state = call.state
        mapOf("calls" to state.callsOf(me.id).map { state.callJson(it) })
    }

    route("POST", "calls/links") { call ->
        val me = call.user()
        val state = call.state
        val link = state.createCallLink(
            me,
            call.str("media_mode") ?: "audio",
            call.str("kind") ?: "direct",
            call.str("conversation_uuid")?.takeIf { it.isNotBlank() },
            call.str("expires_in"),
            call.str("note"),
        )
        mapOf("callLink" to state.callLinkJson(link), "message" to "Call link created.")
    }

    route("GET", "calls/links/mine") { call ->
        val me = call.user()
        val state = call.state
        mapOf("callLinks" to state.callLinks.filter { it.hostId == me.id }.reversed().map { state.callLinkJson(it) })
    }

    route("GET", "calls/links/{token}") { call ->
        call.user()
        val state = call.state
        val link = state.callLink(call.groups[0]) ?: throw HttpError(404, "Call link not found.")
        mapOf("callLink" to state.callLinkJson(link))
    }

    route("POST", "calls/links/{token}/join") { call ->
        val me = call.user()
        val state = call.state
        val link = state.callLink(call.groups[0]) ?: throw HttpError(404, "Call link not found.")
        if (link.hostId == me.id) {
            mapOf(
                "callLink" to state.callLinkJson(link),
                "role" to "host",
                "message" to "This is your link. Share it — when someone joins, you’ll get an incoming call.",
            )
        } else {
            val started = state.joinCallLink(link, me)
            mapOf("call" to state.callJson(started), "callLink" to state.callLinkJson(link), "role" to "caller")
        }
    }

    route("POST", "calls/links/{token}/revoke") { call ->
        val me = call.user()
        val state = call.state
        val link = state.callLink(call.groups[0]) ?: throw HttpError(404, "Call link not found.")
        if (link.hostId != me.id) throw HttpError(403, "Only the host can revoke this call link.")
        synchronized(state) { if (link.revokedAt == null) link.revokedAt = state.now() }
        mapOf("callLink" to state.callLinkJson(link), "message" to "Call link revoked.")
    }
}
