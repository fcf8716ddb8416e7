/*
 * STAND-IN for the app's backend: the chat area (conversations, direct and group creation, messages,
 * read marks and typing), written from the app's callers in data/api/MessengerApi.kt, data/ChatRepository.kt
 * and ui/chat. Answers follow ConversationDto / MessageDto (snake_case as their @SerializedName say).
 * A sent message, a read mark and a typing flag are published for the realtime stand-in on the channels
 * and under the event names that data/realtime/RealtimeHub.kt subscribes to (StandInState.conversationChannel /
 * userChannel, RealtimeStandIn.EVENT_*, as the realtime stand-in's realtime/config gives them).
 */
package com.qualeno.messenger.stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.Conversation
import com.qualeno.messenger.stubs.StandInState.Message
import com.qualeno.messenger.stubs.StandInState.User

private val chatGson = Gson()

fun StandInServer.chatEndpoints() {
    route("GET", "conversations") { call ->
        val me = call.user()
        val archived = call.query("archived").let { it == "1" || it.equals("true", ignoreCase = true) }
        val list = call.state.conversations
            .filter { me.id in it.memberIds && call.state.isArchivedFor(it, me.id) == archived }
            .sortedByDescending { call.state.lastMessageOf(it)?.id ?: it.id }
            .map { call.state.conversationJson(it, me) }
        mapOf("conversations" to list)
    }

    route("GET", "conversations/{uuid}") { call ->
        val me = call.user()
        val conv = call.state.memberConversation(call.groups[0], me)
        mapOf("conversation" to call.state.conversationJson(conv, me))
    }

    route("POST", "conversations/direct") { call ->
        val me = call.user()
        val peer = call.state.findPeer(call)
            ?: throw HttpError(404, "No user found with those details.")
        if (peer.id == me.id) throw HttpError(422, "You cannot start a chat with yourself.")
        val state = call.state
        val conv = state.conversations.firstOrNull {
            it.type == "direct" && it.memberIds.size == 2 && me.id in it.memberIds && peer.id in it.memberIds
        } ?: Conversation(
            id = state.nextId(),
            uuid = state.uuid(),
            type = "direct",
            title = null,
            memberIds = mutableListOf(me.id, peer.id),
            createdAt = state.now(),
        ).also { state.conversations += it }
        mapOf("conversation" to state.conversationJson(conv, me))
    }

    route("POST", "conversations/groups") { call ->
        val me = call.user()
        val state = call.state
        val title = call.str("title")?.trim().orEmpty()
        if (title.isEmpty()) throw HttpError(422, "The title field is required.")
        val members = linkedSetOf(me.id)
        call.body.getAsJsonArray("member_phones")?.forEach { el ->
            val phone = el.takeUnless { it.isJsonNull }?.asString?.trim().orEmpty()
            if (phone.isEmpty()) return@forEach
            val user = state.userByPhone(phone) ?: throw HttpError(422, "No user found for $phone.")
            members += user.id
        }
        call.body.getAsJsonArray("member_peer_ids")?.forEach { el ->
            val id = el.asLong
            val user = state.userById(id) ?: throw HttpError(422, "No user found with id $id.")
            members += user.id
        }
        val conv = Conversation(
            id = state.nextId(),
            uuid = state.uuid(),
            type = "group",
            title = title,
            memberIds = members.toMutableList(),
            createdAt = state.now(),
        )
        state.rolesOf(conv)[me.id] = "admin"
        state.conversations += conv
        mapOf("conversation" to state.conversationJson(conv, me))
    }

    route("GET", "conversations/{uuid}/messages") { call ->
        val me = call.user()
        val state = call.state
        val conv = state.memberConversation(call.groups[0], me)
        val perPage = (call.query("per_page")?.toIntOrNull() ?: 30).coerceIn(1, 100)
        val all = state.messages.filter { it.conversationUuid == conv.uuid && me.id !in state.hiddenFor(it) }.sortedBy { it.id }
        val afterUuid = call.query("after_uuid")?.takeIf { it.isNotBlank() }
        val beforeId = call.query("before_id")?.toLongOrNull()
        val (page, hasMore) = if (afterUuid != null) {
            val anchor = all.firstOrNull { it.uuid == afterUuid }
                ?: throw HttpError(404, "Message not found.")
            val newer = all.filter { it.id > anchor.id }
            newer.take(perPage) to (newer.size > perPage)
        } else {
            val older = if (beforeId != null) all.filter { it.id < beforeId } else all
            older.takeLast(perPage) to (older.size > perPage)
        }
        mapOf(
            "messages" to page.map { state.messageJson(it, me) },
            "meta" to mapOf("per_page" to perPage, "total" to all.size, "has_more" to hasMore),
        )
    }

    route("POST", "conversations/{uuid}/messages") { call ->
        val me = call.user()
        val state = call.state
        val conv = state.memberConversation(call.groups[0], me)
        val structured = structuredMessage(call) // a poll or an event (ComposeSendEndpoints.kt)
        val text = structured?.body ?: call.str("body")?.trim().orEmpty()
        if (text.isEmpty() && call.files.isEmpty()) throw HttpError(422, "The body field is required.")
        val clientMsgId = call.str("client_msg_id")?.takeIf { it.isNotBlank() }
        // A retry with the same client id gets the message already stored.
        state.messages.firstOrNull {
            clientMsgId != null && it.conversationUuid == conv.uuid && it.senderId == me.id &&
                it.extra["client_msg_id"] == clientMsgId
        }?.let { return@route mapOf("message" to state.messageJson(it, me)) }
        val replyTo = call.str("reply_to_uuid")?.let { ref ->
            state.messages.firstOrNull { it.uuid == ref && it.conversationUuid == conv.uuid }
                ?: throw HttpError(422, "The message replied to is not in this conversation.")
        }
        val msg = Message(
            id = state.nextId(),
            uuid = state.uuid(),
            conversationUuid = conv.uuid,
            senderId = me.id,
            type = structured?.type ?: call.str("type") ?: "text",
            body = text,
            createdAt = state.now(),
        )
        clientMsgId?.let { msg.extra["client_msg_id"] = it }
        replyTo?.let { msg.extra["reply_to_uuid"] = it.uuid }
        (structured?.payload ?: call.body.get("payload")?.takeIf { it.isJsonObject })?.let { msg.extra["payload"] = it }
        if (call.files.isNotEmpty()) state.attachMedia(call, msg)
        state.messages += msg
        val event = chatGson.toJson(mapOf("conversation_uuid" to conv.uuid, "message" to state.messageJson(msg, null)))
        state.publish(StandInState.conversationChannel(conv.uuid), RealtimeStandIn.EVENT_MESSAGE_SENT, event)
        conv.memberIds.forEach { state.publish(StandInState.userChannel(it), RealtimeStandIn.EVENT_MESSAGE_SENT, event) }
        mapOf("message" to state.messageJson(msg, me))
    }

    route("POST", "conversations/{uuid}/read") { call ->
        val me = call.user()
        val state = call.state
        val conv = state.memberConversation(call.groups[0], me)
        val unread = state.unreadOf(conv, me.id)
        val last = state.lastMessageOf(conv)
        if (last != null) {
            state.readUpTo[conv.uuid to me.id] = last.id
            val now = state.now()
            state.readAtOf(conv)[me.id] = now
            if (unread.isNotEmpty()) {
                val event = chatGson.toJson(
                    mapOf(
                        "conversation_uuid" to conv.uuid,
                        "user_id" to me.id,
                        "read_at" to now,
                        "message_uuids" to unread.map { it.uuid },
                    ),
                )
                state.publish(StandInState.conversationChannel(conv.uuid), RealtimeStandIn.EVENT_MESSAGE_RECEIPT, event)
                unread.map { it.senderId }.distinct().forEach {
                    state.publish(StandInState.userChannel(it), RealtimeStandIn.EVENT_MESSAGE_RECEIPT, event)
                }
            }
        }
        mapOf("marked_read" to unread.size)
    }

    route("POST", "conversations/{uuid}/typing") { call ->
        val me = call.user()
        val state = call.state
        val conv = state.memberConversation(call.groups[0], me)
        val typing = call.body.get("is_typing")?.takeUnless { it.isJsonNull }?.asBoolean
            ?: throw HttpError(422, "The is typing field is required.")
        val event = chatGson.toJson(mapOf("conversation_uuid" to conv.uuid, "user_id" to me.id, "is_typing" to typing))
        state.publish(StandInState.conversationChannel(conv.uuid), RealtimeStandIn.EVENT_TYPING, event)
        mapOf("ok" to true, "is_typing" to typing)
    }
}

/** The conversation [uuid] when [user] is a member: 404 when there is none, 403 when they are not in it. */
internal fun StandInState.memberConversation(uuid: String, user: User): Conversation {
    val conv = conversations.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "Conversation not found.")
    if (user.id !in conv.memberIds) throw HttpError(403, "You are not a member of this conversation.")
    return conv
}

private fun digits(phone: String) = phone.filter { it.isDigit() }

private fun StandInState.userByPhone(phone: String): User? =
    digits(phone).takeIf { it.isNotEmpty() }?.let { d -> users.firstOrNull { u -> u.phone?.let(::digits) == d } }

/** The peer of conversations/direct: by peer_id, phone, email or username, as PhoneBody sends them. */
private fun StandInState.findPeer(call: StandInServer.Call): User? {
    call.body.get("peer_id")?.takeUnless { it.isJsonNull }?.asLong?.let { return userById(it) }
    call.str("phone")?.takeIf { it.isNotBlank() }?.let { return userByPhone(it) }
    call.str("email")?.takeIf { it.isNotBlank() }?.let { e ->
        return users.firstOrNull { it.email.equals(e.trim(), ignoreCase = true) }
    }
    call.str("username")?.takeIf { it.isNotBlank() }?.let { n ->
        val name = n.trim().removePrefix("@")
        return users.firstOrNull { it.username.equals(name, ignoreCase = true) }
    }
    throw HttpError(422, "Give a phone, email, username or peer id.")
}

@Suppress("UNCHECKED_CAST")
internal fun StandInState.rolesOf(conv: Conversation): MutableMap<Long, String> =
    conv.extra.getOrPut("roles") { linkedMapOf<Long, String>() } as MutableMap<Long, String>

/** Members that have this conversation archived (for an archive endpoint to set; the list filter reads it). */
@Suppress("UNCHECKED_CAST")
internal fun StandInState.archivedBy(conv: Conversation): MutableSet<Long> =
    conv.extra.getOrPut("archived_by") { linkedSetOf<Long>() } as MutableSet<Long>

private fun StandInState.isArchivedFor(conv: Conversation, userId: Long) = userId in archivedBy(conv)

@Suppress("UNCHECKED_CAST")
private fun StandInState.readAtOf(conv: Conversation): MutableMap<Long, String> =
    conv.extra.getOrPut("read_at") { linkedMapOf<Long, String>() } as MutableMap<Long, String>

private fun StandInState.lastMessageOf(conv: Conversation): Message? =
    messages.lastOrNull { it.conversationUuid == conv.uuid }

/** Messages of others in [conv] after the last one [userId] has read. */
private fun StandInState.unreadOf(conv: Conversation, userId: Long): List<Message> {
    val upTo = readUpTo[conv.uuid to userId] ?: 0L
    return messages.filter { it.conversationUuid == conv.uuid && it.senderId != userId && it.id > upTo }
}

internal fun userJson(u: User): Map<String, Any?> = mapOf(
    "id" to u.id,
    "name" to u.name,
    "nickname" to u.extra["nickname"],
    "username" to u.username,
    "phone" to u.phone,
)

internal fun StandInState.conversationJson(conv: Conversation, me: User): Map<String, Any?> {
    val last = lastMessageOf(conv)
    val peer = if (conv.type == "direct") conv.memberIds.firstOrNull { it != me.id }?.let(::userById) else null
    val roles = rolesOf(conv)
    return mapOf(
        "id" to conv.id,
        "uuid" to conv.uuid,
        "type" to conv.type,
        "title" to conv.title,
        "unread_count" to unreadOf(conv, me.id).size,
        "member_count" to conv.memberIds.size,
        "is_archived" to isArchivedFor(conv, me.id),
        "updated_at" to (last?.createdAt ?: conv.createdAt),
        "peer" to peer?.let(::userJson),
        "last_message" to last?.let { messageJson(it, me) },
        "participants" to conv.memberIds.mapNotNull(::userById).map {
            mapOf("role" to (roles[it.id] ?: "member"), "user" to userJson(it))
        },
        "my_role" to if (conv.type == "group") roles[me.id] ?: "member" else null,
        "disappearing_timer_seconds" to conv.extra["disappearing_timer_seconds"],
    ) + listFlagsJson(conv, me.id) + groupFlagsJson(conv)
}

/** A message as MessageDto reads it; [viewer] decides can_edit (null for the copy sent to sockets). */
internal fun StandInState.messageJson(m: Message, viewer: User?): Map<String, Any?> {
    val conv = conversations.firstOrNull { it.uuid == m.conversationUuid }
    val readAt = conv?.let { readAtOf(it) }.orEmpty()
    val reply = (m.extra["reply_to_uuid"] as String?)?.let { ref -> messages.firstOrNull { it.uuid == ref } }
    return mapOf(
        "id" to m.id,
        "uuid" to m.uuid,
        "type" to m.type,
        "body" to m.body,
        "payload" to m.extra["payload"] as JsonElement?,
        "sender_id" to m.senderId,
        "sender" to userById(m.senderId)?.let(::userJson),
        "created_at" to m.createdAt,
        "client_msg_id" to m.extra["client_msg_id"],
        "conversation_uuid" to m.conversationUuid,
        "reply_to" to reply?.let {
            mapOf("uuid" to it.uuid, "body" to it.body, "type" to it.type, "sender" to userById(it.senderId)?.name)
        },
        "receipts" to conv?.memberIds?.filter { it != m.senderId }?.map { uid ->
            val read = (readUpTo[m.conversationUuid to uid] ?: 0L) >= m.id
            mapOf("messenger_user_id" to uid, "read_at" to if (read) readAt[uid] else null)
        },
        "can_edit" to (viewer != null && viewer.id == m.senderId && m.extra["deleted"] != true),
        "is_deleted" to (m.extra["deleted"] == true),
        "edited_at" to m.extra["edited_at"],
        "is_forwarded" to (m.extra["forwarded"] == true),
        "reactions" to reactionsJson(m),
        "can_delete_for_everyone" to (viewer != null && viewer.id == m.senderId),
    ) + mediaMessageFields(m, viewer)
}
