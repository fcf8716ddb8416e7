/*
 * STAND-IN for the app's backend: the chat list's per-member conversation flags (pin, archive,
 * mute, star), written from the app's callers: MessengerApi.pinConversation / archiveConversation /
 * muteConversation / starConversation, ChatRepository's wrappers and ui/chat/ChatListRow.kt.
 * Each flag belongs to the member who set it. The conversation list (ChatEndpoints.kt) reads them:
 * archived conversations leave the plain list (StandInState.archivedBy) and come back with
 * ?archived=1; is_pinned / is_muted / muted_until / is_starred are sent with every conversation.
 */
package com.qualeno.messenger.stubs

import com.google.gson.JsonObject
import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.Conversation
import com.qualeno.messenger.stubs.StandInState.User
import java.time.Duration
import java.time.Instant
import java.time.format.DateTimeParseException

fun StandInServer.chatListEndpoints() {
    route("POST", "conversations/{uuid}/pin") { call ->
        val me = call.user()
        val conv = call.state.listConversation(call.groups[0], me)
        val pinned = call.body.flag("pinned")
        if (pinned) call.state.pinnedBy(conv) += me.id else call.state.pinnedBy(conv) -= me.id
        mapOf("message" to if (pinned) "Chat pinned." else "Chat unpinned.")
    }

    route("POST", "conversations/{uuid}/archive") { call ->
        val me = call.user()
        val conv = call.state.listConversation(call.groups[0], me)
        val archived = call.body.flag("archived")
        if (archived) call.state.archivedBy(conv) += me.id else call.state.archivedBy(conv) -= me.id
        mapOf("message" to if (archived) "Chat archived." else "Chat unarchived.")
    }

    route("POST", "conversations/{uuid}/star") { call ->
        val me = call.user()
        val conv = call.state.listConversation(call.groups[0], me)
        val starred = call.body.flag("starred")
        if (starred) call.state.starredBy(conv) += me.id else call.state.starredBy(conv) -= me.id
        mapOf("is_starred" to starred, "message" to if (starred) "Chat starred." else "Chat unstarred.")
    }

    route("POST", "conversations/{uuid}/mute") { call ->
        val me = call.user()
        val state = call.state
        val conv = state.listConversation(call.groups[0], me)
        val muted = call.body.flag("muted")
        val mutes = state.mutedUntilBy(conv)
        if (!muted) {
            mutes.remove(me.id)
            return@route mapOf("message" to "Notifications unmuted.", "is_muted" to false, "muted_until" to null)
        }
        val duration = call.str("duration")?.trim()?.takeIf { it.isNotEmpty() }
        val untilRaw = call.str("muted_until")?.trim()?.takeIf { it.isNotEmpty() }
        val now = Instant.now()
        // Null: muted until turned back on.
        val until: Instant? = when {
            duration != null -> when (duration) {
                "8h" -> now.plus(Duration.ofHours(8))
                "24h" -> now.plus(Duration.ofHours(24))
                "1w" -> now.plus(Duration.ofDays(7))
                "forever" -> null
                else -> throw HttpError(422, "The selected duration is invalid.")
            }
            untilRaw != null -> {
                val at = try {
                    Instant.parse(untilRaw)
                } catch (e: DateTimeParseException) {
                    throw HttpError(422, "The muted until field must be a valid date.")
                }
                if (!at.isAfter(now)) throw HttpError(422, "The muted until field must be a date after now.")
                at
            }
            else -> null
        }
        mutes[me.id] = until?.toString()
        mapOf("message" to "Notifications muted.", "is_muted" to true, "muted_until" to until?.toString())
    }
}

/** The conversation [uuid] when [user] is a member: 404 when there is none, 403 when they are not in it. */
private fun StandInState.listConversation(uuid: String, user: User): Conversation {
    val conv = conversations.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "Conversation not found.")
    if (user.id !in conv.memberIds) throw HttpError(403, "You are not a member of this conversation.")
    return conv
}

/** A required boolean field of the body (true/false, 1/0). */
private fun JsonObject.flag(name: String): Boolean {
    val el = get(name)?.takeUnless { it.isJsonNull }
        ?: throw HttpError(422, "The $name field is required.")
    val p = el.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
    return when {
        p == null -> null
        p.isBoolean -> p.asBoolean
        else -> when (p.asString) {
            "1", "true" -> true
            "0", "false" -> false
            else -> null
        }
    } ?: throw HttpError(422, "The $name field must be true or false.")
}

/** Members that have pinned this conversation. */
@Suppress("UNCHECKED_CAST")
internal fun StandInState.pinnedBy(conv: Conversation): MutableSet<Long> =
    conv.extra.getOrPut("pinned_by") { linkedSetOf<Long>() } as MutableSet<Long>

/** Members that have starred this conversation. */
@Suppress("UNCHECKED_CAST")
internal fun StandInState.starredBy(conv: Conversation): MutableSet<Long> =
    conv.extra.getOrPut("starred_by") { linkedSetOf<Long>() } as MutableSet<Long>

/** Members that have muted this conversation, with the end of the mute (null: until unmuted). */
@Suppress("UNCHECKED_CAST")
internal fun StandInState.mutedUntilBy(conv: Conversation): MutableMap<Long, String?> =
    conv.extra.getOrPut("muted_until_by") { linkedMapOf<Long, String?>() } as MutableMap<Long, String?>

/** Whether [userId] has [conv] muted now: a mute whose end has passed no longer counts. */
internal fun StandInState.isMutedFor(conv: Conversation, userId: Long): Boolean {
    val mutes = mutedUntilBy(conv)
    if (userId !in mutes) return false
    val until = mutes[userId] ?: return true
    return Instant.parse(until).isAfter(Instant.now())
}

/** The per-member list flags that conversationJson (ChatEndpoints.kt) sends with a conversation. */
internal fun StandInState.listFlagsJson(conv: Conversation, userId: Long): Map<String, Any?> {
    val muted = isMutedFor(conv, userId)
    return mapOf(
        "is_pinned" to (userId in pinnedBy(conv)),
        "is_starred" to (userId in starredBy(conv)),
        "is_muted" to muted,
        "muted_until" to if (muted) mutedUntilBy(conv)[userId] else null,
    )
}
