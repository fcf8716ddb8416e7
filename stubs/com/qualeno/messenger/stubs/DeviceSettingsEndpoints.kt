/*
 * STAND-IN for the app's backend: linked devices (GET linked-devices, POST linked-devices/link-code,
 * POST linked-devices/claim, DELETE linked-devices/{id}, POST linked-devices/logout-others) and
 * scheduled messages (POST/GET conversations/{uuid}/scheduled, DELETE scheduled/{uuid}), written from
 * FeaturesRepository, ChatRepository and ui/features (LinkedDevicesScreens, ScheduledMessagesHubScreen).
 * A session is a token of StandInState.tokens; each gets an id, a name and a creation time here. The
 * listing carries the account's live link code (issued when there is none); a claimed code signs a new
 * companion session in. Scheduled messages are kept per conversation until cancelled.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import java.time.Duration
import java.time.Instant

fun StandInServer.deviceSettingsEndpoints() {
    route("GET", "linked-devices") { call ->
        val me = call.user()
        val own = call.state.deviceSettings()
        val link = own.liveLinkCode(me.id) ?: own.issueLinkCode(me.id, call.state)
        val sessions = call.state.sessionsOf(me.id).map { (token, s) -> s.json(current = token == call.token()) }
        mapOf(
            "devices" to sessions,
            "link_code" to link.code,
            "link_expires_at" to link.expiresAt.toString(),
            "link_ttl_remaining_seconds" to Duration.between(Instant.now(), link.expiresAt).seconds.toInt(),
            "qr_payload" to "qualeno-link:${link.code}",
            "session_count" to sessions.size,
            "other_session_count" to sessions.size - 1,
        )
    }

    route("POST", "linked-devices/link-code") { call ->
        val me = call.user()
        val link = call.state.deviceSettings().issueLinkCode(me.id, call.state)
        mapOf(
            "message" to "Link code created.",
            "link_code" to link.code,
            "expires_at" to link.expiresAt.toString(),
            "qr_payload" to "qualeno-link:${link.code}",
            "ttl_seconds" to LINK_TTL_SECONDS,
        )
    }

    route("POST", "linked-devices/claim") { call ->
        val own = call.state.deviceSettings()
        val code = call.str("code")?.trim().orEmpty()
        val link = own.linkCodes.firstOrNull { it.code.equals(code, ignoreCase = true) && it.expiresAt.isAfter(Instant.now()) }
            ?: throw HttpError(422, "This link code is invalid or has expired.")
        own.linkCodes.remove(link)
        val user = call.state.userById(link.userId) ?: throw HttpError(422, "This link code is invalid or has expired.")
        val token = call.state.issueToken(user)
        val name = call.str("device_name")?.takeIf { it.isNotBlank() } ?: "Linked device"
        own.sessions[token] = Session(call.state.nextId(), name, call.state.now(), companion = true)
        mapOf("message" to "Device linked.", "token" to token, "device_name" to name, "device_id" to call.str("device_id"), "companion" to true)
    }

    route("DELETE", "linked-devices/{id}") { call ->
        val me = call.user()
        val id = call.groups[0].toLongOrNull()
        val token = call.state.sessionsOf(me.id).entries.firstOrNull { it.value.id == id }?.key
            ?: throw HttpError(404, "Device not found.")
        if (token == call.token()) throw HttpError(422, "Use log out to sign this device out.")
        call.state.tokens.remove(token)
        mapOf("message" to "Device signed out.", "deleted" to 1)
    }

    route("POST", "linked-devices/logout-others") { call ->
        val me = call.user()
        val others = call.state.sessionsOf(me.id).keys.filter { it != call.token() }
        others.forEach { call.state.tokens.remove(it) }
        mapOf("message" to "Signed out ${others.size} other session(s).", "deleted" to others.size)
    }

    route("POST", "conversations/{uuid}/scheduled") { call ->
        val me = call.user()
        val conv = call.state.memberConversation(call.groups[0], me)
        val body = call.str("body")?.trim().orEmpty()
        if (body.isEmpty()) throw HttpError(422, "The body field is required.")
        val sendAt = call.str("send_at")?.let { runCatching { Instant.parse(it) }.getOrNull() }
            ?: throw HttpError(422, "The send at field must be a valid date.")
        if (!sendAt.isAfter(Instant.now())) throw HttpError(422, "The send at field must be a date after now.")
        val item = Scheduled(call.state.uuid(), conv.uuid, me.id, body, sendAt.toString(), call.str("reply_to_uuid"), call.state.now())
        call.state.deviceSettings().scheduled += item
        mapOf("message" to "Message scheduled.", "scheduled" to item.json())
    }

    route("GET", "conversations/{uuid}/scheduled") { call ->
        val me = call.user()
        val conv = call.state.memberConversation(call.groups[0], me)
        mapOf("scheduled" to call.state.deviceSettings().scheduled.filter { it.conversationUuid == conv.uuid && it.senderId == me.id }.map { it.json() })
    }

    route("DELETE", "scheduled/{uuid}") { call ->
        val me = call.user()
        val list = call.state.deviceSettings().scheduled
        val item = list.firstOrNull { it.uuid == call.groups[0] && it.senderId == me.id } ?: throw HttpError(404, "Scheduled message not found.")
        list.remove(item)
        mapOf("message" to "Scheduled message cancelled.", "scheduled" to item.json() + ("status" to "cancelled"))
    }
}

private const val LINK_TTL_SECONDS = 300L

class Session(val id: Long, val name: String, val createdAt: String, val companion: Boolean) {
    fun json(current: Boolean) = mapOf(
        "id" to id, "name" to name, "kind" to "session", "created_at" to createdAt,
        "is_current" to current, "is_companion" to companion, "can_remote_logout" to !current,
    )
}

class LinkCode(val userId: Long, val code: String, val expiresAt: Instant)

class Scheduled(
    val uuid: String, val conversationUuid: String, val senderId: Long, val body: String,
    val sendAt: String, val replyToUuid: String?, val createdAt: String,
) {
    fun json() = mapOf(
        "uuid" to uuid, "body" to body, "type" to "text", "send_at" to sendAt, "status" to "pending",
        "reply_to_uuid" to replyToUuid, "created_at" to createdAt,
    )
}

/** Sessions by token, link codes and scheduled messages of the stand-in. */
class DeviceSettings {
    val sessions = linkedMapOf<String, Session>()
    val linkCodes = mutableListOf<LinkCode>()
    val scheduled = mutableListOf<Scheduled>()

    fun liveLinkCode(userId: Long): LinkCode? = linkCodes.lastOrNull { it.userId == userId && it.expiresAt.isAfter(Instant.now()) }

    fun issueLinkCode(userId: Long, state: StandInState): LinkCode {
        linkCodes.removeAll { it.userId == userId }
        val code = (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[(Math.random() * 32).toInt()] }.joinToString("")
        return LinkCode(userId, code, Instant.now().plusSeconds(LINK_TTL_SECONDS)).also { linkCodes += it }
    }
}

fun StandInState.deviceSettings(): DeviceSettings = areaState.getOrPut("deviceSettings") { DeviceSettings() } as DeviceSettings

/** The signed-in sessions of [userId] by token; tokens issued elsewhere (sign-in) get their entry here. */
fun StandInState.sessionsOf(userId: Long): Map<String, Session> {
    val own = deviceSettings()
    return tokens.filterValues { it == userId }.keys.associateWith { token ->
        own.sessions.getOrPut(token) { Session(nextId(), "Android phone", now(), companion = false) }
    }
}
