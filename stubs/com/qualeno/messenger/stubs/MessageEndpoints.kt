/*
 * STAND-IN for the app's backend: the message actions of the conversation screen (edit, delete for me
 * or for everyone, react, forward), written from the app's callers in data/api/MessengerApi.kt
 * (editMessage, deleteMessage, reactMessage, forwardMessage), data/ChatRepository.kt and ui/chat
 * (ChatScreen, ChatMessageActions, ReactToMessage, DeleteMessage*, ForwardMessage). Answers follow
 * MessageWrap / MessageResponse / ReactMessageResponse / MessagesForwardResponse; the message rows of
 * ChatEndpoints carry the state set here (edited_at, is_deleted, reactions, is_forwarded).
 */
package com.qualeno.messenger.stubs

import com.google.gson.Gson
import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.Message
import com.qualeno.messenger.stubs.StandInState.User

private val messageGson = Gson()

fun StandInServer.messageEndpoints() {
    route("PATCH", "messages/{uuid}") { call ->
        val me = call.user()
        val state = call.state
        val msg = state.memberMessage(call.groups[0], me)
        if (msg.senderId != me.id) throw HttpError(403, "You can only edit your own messages.")
        if (msg.extra["deleted"] == true) throw HttpError(422, "This message was deleted.")
        val text = call.str("body")?.trim().orEmpty()
        if (text.isEmpty()) throw HttpError(422, "The body field is required.")
        msg.body = text
        msg.extra["edited_at"] = state.now()
        mapOf("message" to state.messageJson(msg, me))
    }

    route("DELETE", "messages/{uuid}") { call ->
        val me = call.user()
        val state = call.state
        val msg = state.memberMessage(call.groups[0], me)
        when (val scope = call.str("scope") ?: "everyone") {
            "me" -> state.hiddenFor(msg) += me.id
            "everyone" -> {
                if (msg.senderId != me.id) throw HttpError(403, "You can only delete your own messages for everyone.")
                msg.body = null
                msg.extra["deleted"] = true
                msg.extra.remove("reactions")
            }
            else -> throw HttpError(422, "The selected scope $scope is invalid.")
        }
        mapOf("message" to "Message deleted.")
    }

    route("POST", "messages/{uuid}/react") { call ->
        val me = call.user()
        val state = call.state
        val msg = state.memberMessage(call.groups[0], me)
        if (msg.extra["deleted"] == true) throw HttpError(422, "This message was deleted.")
        val emoji = call.str("emoji")?.trim().orEmpty()
        if (emoji.isEmpty()) throw HttpError(422, "The emoji field is required.")
        // One reaction per user: the same emoji again takes it back, another one replaces it.
        val byUser = state.reactionsOf(msg)
        if (byUser[me.id] == emoji) byUser.remove(me.id) else byUser[me.id] = emoji
        mapOf("reactions" to state.reactionsJson(msg), "message" to "Reaction saved.")
    }

    route("POST", "messages/{uuid}/forward") { call ->
        val me = call.user()
        val state = call.state
        val src = state.memberMessage(call.groups[0], me)
        if (src.extra["deleted"] == true) throw HttpError(422, "This message was deleted.")
        val targets = call.body.getAsJsonArray("conversation_uuids")
            ?.mapNotNull { it.takeUnless { e -> e.isJsonNull }?.asString }
            .orEmpty()
        if (targets.isEmpty()) throw HttpError(422, "The conversation uuids field is required.")
        val convs = targets.map { uuid ->
            val conv = state.conversations.firstOrNull { it.uuid == uuid }
                ?: throw HttpError(404, "Conversation not found.")
            if (me.id !in conv.memberIds) throw HttpError(403, "You are not a member of this conversation.")
            conv
        }
        val sent = convs.map { conv ->
            val copy = Message(
                id = state.nextId(),
                uuid = state.uuid(),
                conversationUuid = conv.uuid,
                senderId = me.id,
                type = src.type,
                body = src.body,
                createdAt = state.now(),
            )
            copy.extra["forwarded"] = true
            src.extra["payload"]?.let { copy.extra["payload"] = it }
            state.messages += copy
            val event = messageGson.toJson(mapOf("conversation_uuid" to conv.uuid, "message" to state.messageJson(copy, null)))
            state.publish(StandInState.conversationChannel(conv.uuid), RealtimeStandIn.EVENT_MESSAGE_SENT, event)
            conv.memberIds.forEach { state.publish(StandInState.userChannel(it), RealtimeStandIn.EVENT_MESSAGE_SENT, event) }
            copy
        }
        mapOf("message" to "Forwarded.", "messages" to sent.map { state.messageJson(it, me) })
    }
}

/** The message [uuid] when [user] is in its conversation and has not hidden it: 404 otherwise, 403 when not a member. */
private fun StandInState.memberMessage(uuid: String, user: User): Message {
    val msg = messages.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "Message not found.")
    if (user.id in hiddenFor(msg)) throw HttpError(404, "Message not found.")
    memberConversation(msg.conversationUuid, user)
    return msg
}

/** Users that deleted [msg] for themselves; the message list leaves it out for them. */
@Suppress("UNCHECKED_CAST")
internal fun StandInState.hiddenFor(msg: Message): MutableSet<Long> =
    msg.extra.getOrPut("hidden_for") { linkedSetOf<Long>() } as MutableSet<Long>

/** The emoji each user reacted with on [msg]. */
@Suppress("UNCHECKED_CAST")
private fun StandInState.reactionsOf(msg: Message): MutableMap<Long, String> =
    msg.extra.getOrPut("reactions") { linkedMapOf<Long, String>() } as MutableMap<Long, String>

/** The reactions of [msg] as MessageReactionDto reads them: one entry per emoji with its users. */
internal fun StandInState.reactionsJson(msg: Message): List<Map<String, Any?>> =
    reactionsOf(msg).entries.groupBy({ it.value }, { it.key }).map { (emoji, users) ->
        mapOf("emoji" to emoji, "count" to users.size, "user_ids" to users)
    }
