/*
 * STAND-IN for the app's backend: what a signed-in app calls while it syncs (AppSyncCoordinator,
 * MessageOutbox.flush, E2eeKeyAutoSync): the inbox delta `GET sync`, the E2EE key directory
 * (PUT/GET keys/me, GET keys/{userId}) and `GET calls/ice-servers`. The delta is worked out from
 * StandInState: each cursor names a snapshot of what that user was last sent, and the next page holds
 * what changed since (new or changed conversations and messages, conversations no longer visible).
 */
package com.qualeno.messenger.stubs

import com.google.gson.Gson
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto

fun StandInServer.syncEndpoints() {
    route("GET", "sync") { call ->
        val user = call.user()
        val state = call.state
        val limit = call.query("limit")?.toIntOrNull()?.coerceIn(1, 500) ?: 100
        val cursors = state.syncCursors()
        val since = call.query("cursor")?.let { cursors.snapshots[it] }?.takeIf { it.userId == user.id }

        val convs = state.conversations.filter { user.id in it.memberIds }
        val convJson = convs.associate { it.uuid to state.syncConversationJson(it, user) }
        val convPrint = convJson.mapValues { gson.toJson(it.value) }
        val convUpserts = convJson.filterKeys { since?.conversations?.get(it) != convPrint[it] }.values.toList()
        val convDeletes = since?.conversations?.keys?.filter { it !in convPrint }.orEmpty()

        val visible = convPrint.keys
        val msgJson = state.messages.filter { it.conversationUuid in visible }.sortedBy { it.id }
            .associate { it.uuid to (it to state.syncMessageJson(it)) }
        val msgPrint = msgJson.mapValues { gson.toJson(it.value.second) }
        val changed = msgJson.keys.filter { since?.messages?.get(it) != msgPrint[it] }
        val page = changed.take(limit)
        val msgDeletes = since?.messages?.keys?.filter { it !in msgPrint }.orEmpty()

        val sent = linkedMapOf<String, String>()
        since?.messages?.forEach { (uuid, print) -> if (uuid in msgPrint) sent[uuid] = print }
        page.forEach { sent[it] = msgPrint.getValue(it) }
        val next = "s" + (++cursors.counter)
        cursors.snapshots[next] = SyncCursors.Snapshot(user.id, convPrint, sent)

        val truncated = changed.size > page.size
        mapOf(
            "conversations" to mapOf("upserts" to convUpserts, "deletes" to convDeletes),
            "messages" to mapOf(
                "upserts" to page.map { uuid ->
                    val (msg, json) = msgJson.getValue(uuid)
                    mapOf("conversation_uuid" to msg.conversationUuid, "message" to json)
                },
                "deletes" to msgDeletes,
            ),
            "next_cursor" to next,
            "meta" to mapOf("per_page" to limit, "total" to changed.size, "has_more" to truncated, "truncated" to truncated),
        )
    }

    // keys/me before keys/{userId}: routes match in the order they were added.
    route("PUT", "keys/me") { call ->
        val user = call.user()
        val identity = call.str("identity_key")?.takeIf { it.isNotBlank() }
            ?: throw StandInServer.HttpError(422, "The identity key field is required.")
        val dir = call.state.keyDirectory()
        val bundle = linkedMapOf<String, Any?>(
            "user_id" to user.id,
            "key_type" to (call.str("key_type") ?: "p256-x963"),
            "identity_key" to identity,
            "signed_prekey" to call.str("signed_prekey"),
            "signed_prekey_id" to call.body.get("signed_prekey_id")?.plain(),
            "one_time_prekeys" to call.body.get("one_time_prekeys")?.plain(),
        )
        dir.bundles[user.id] = bundle
        val deviceId = call.str("device_id")?.takeIf { it.isNotBlank() } ?: "primary"
        dir.devices.getOrPut(user.id) { linkedMapOf() }[deviceId] = linkedMapOf(
            "device_id" to deviceId,
            "key_type" to bundle["key_type"],
            "identity_key" to identity,
            "signed_prekey" to bundle["signed_prekey"],
            "signed_prekey_id" to bundle["signed_prekey_id"],
            "platform" to call.str("platform"),
            "device_name" to call.str("device_name"),
        )
        mapOf(
            "keys" to bundle,
            "devices" to dir.devices[user.id]!!.values.toList(),
            "device_id" to deviceId,
            "message" to "Keys published.",
        )
    }

    route("GET", "keys/me") { call ->
        val user = call.user()
        val dir = call.state.keyDirectory()
        mapOf("keys" to dir.bundles[user.id], "devices" to dir.devices[user.id]?.values?.toList().orEmpty())
    }

    route("GET", "keys/{userId}") { call ->
        call.user()
        val peer = call.groups[0].toLongOrNull()?.let { call.state.userById(it) }
            ?: throw StandInServer.HttpError(404, "User not found.")
        val dir = call.state.keyDirectory()
        mapOf("keys" to dir.bundles[peer.id], "devices" to dir.devices[peer.id]?.values?.toList().orEmpty())
    }

    // This server relays no media: it has no STUN or TURN servers to hand out.
    route("GET", "calls/ice-servers") { call ->
        call.user()
        mapOf("ice_servers" to emptyList<Any>(), "turn_configured" to false, "stun_count" to 0, "turn_count" to 0)
    }
}

/** Snapshots behind the sync cursors handed out, by cursor. */
class SyncCursors {
    class Snapshot(val userId: Long, val conversations: Map<String, String>, val messages: Map<String, String>)
    var counter = 0L
    val snapshots = linkedMapOf<String, Snapshot>()
}

/** Published E2EE keys: the user's bundle and the per-device entries, by user id. */
class KeyDirectory {
    val bundles = linkedMapOf<Long, Map<String, Any?>>()
    val devices = linkedMapOf<Long, LinkedHashMap<String, Map<String, Any?>>>()
}

fun StandInState.syncCursors(): SyncCursors = areaState.getOrPut("sync") { SyncCursors() } as SyncCursors
fun StandInState.keyDirectory(): KeyDirectory = areaState.getOrPut("keys") { KeyDirectory() } as KeyDirectory

private val gson = Gson()
private val CONVERSATION_WIRE_NAMES: Set<String> by lazy { wireNames(ConversationDto::class.java) }
private val MESSAGE_WIRE_NAMES: Set<String> by lazy { wireNames(MessageDto::class.java) }

/** Another user as a member of a conversation sees them. */
private fun StandInState.User.publicJson(): Map<String, Any?> = linkedMapOf(
    "id" to id,
    "name" to name,
    "nickname" to extra["nickname"],
    "username" to username,
)

/** A message as MessageDto reads it; wire-named fields in `extra` (set by the chat endpoints) pass through. */
private fun StandInState.syncMessageJson(m: StandInState.Message): Map<String, Any?> {
    val out = linkedMapOf<String, Any?>(
        "id" to m.id,
        "uuid" to m.uuid,
        "type" to m.type,
        "body" to m.body,
        "sender_id" to m.senderId,
        "sender" to userById(m.senderId)?.publicJson(),
        "created_at" to m.createdAt,
        "conversation_uuid" to m.conversationUuid,
        "reactions" to reactionsJson(m),
    )
    m.extra.forEach { (k, v) -> if (k in MESSAGE_WIRE_NAMES && k !in out) out[k] = v }
    return out
}

/** A conversation as [user] sees it in the inbox: peer, last message and unread count are theirs. */
private fun StandInState.syncConversationJson(c: StandInState.Conversation, user: StandInState.User): Map<String, Any?> {
    val msgs = messages.filter { it.conversationUuid == c.uuid }
    val last = msgs.maxByOrNull { it.id }
    val readUpTo = readUpTo[c.uuid to user.id] ?: 0L
    val members = c.memberIds.mapNotNull { userById(it) }
    val roles = c.extra["roles"] as? Map<*, *> ?: emptyMap<Any, Any>()
    val out = linkedMapOf<String, Any?>(
        "id" to c.id,
        "uuid" to c.uuid,
        "type" to c.type,
        "title" to c.title,
        "member_count" to c.memberIds.size,
        "unread_count" to msgs.count { it.senderId != user.id && it.id > readUpTo },
        "updated_at" to (last?.createdAt ?: c.createdAt),
        "peer" to if (c.type == "direct") members.firstOrNull { it.id != user.id }?.publicJson() else null,
        "last_message" to last?.let { syncMessageJson(it) },
        "is_archived" to (user.id in archivedBy(c)),
        "participants" to members.map { mapOf("role" to (roles[it.id] ?: "member"), "user" to it.publicJson()) },
        "my_role" to if (c.type == "group") roles[user.id] ?: "member" else null,
    )
    // The member's list flags (is_muted ...), as the conversation endpoints send them.
    out.putAll(listFlagsJson(c, user.id))
    c.extra.forEach { (k, v) -> if (k in CONVERSATION_WIRE_NAMES && k !in out) out[k] = v }
    return out
}
