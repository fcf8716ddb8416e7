/*
 * STAND-IN for the app's backend: the conversation screen's extras, written from the app's callers
 * (MessengerApi.lockChat / unlockChat, searchMessages, setDisappearing; ChatRepository's wrappers and
 * ui/chat: the top bar's lock button and more menu, the in-chat search bar, the disappearing-messages
 * picker). Muting (ChatListEndpoints.kt) and message stars (MediaEndpoints.kt) are already there.
 * Chat locks belong to the member who set them; the disappearing timer belongs to the conversation.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError

fun StandInServer.conversationExtrasEndpoints() {
    route("POST", "me/chat-locks/{uuid}") { call ->
        val me = call.user()
        val conv = call.state.memberConversation(call.groups[0], me)
        call.state.chatLocksOf(me.id) += conv.uuid
        mapOf("message" to "Chat locked.")
    }

    route("DELETE", "me/chat-locks/{uuid}") { call ->
        val me = call.user()
        val conv = call.state.memberConversation(call.groups[0], me)
        call.state.chatLocksOf(me.id) -= conv.uuid
        mapOf("message" to "Chat unlocked.")
    }

    // Messages of the caller's conversations whose text contains q (any case), newest first;
    // conversation_uuid narrows to one conversation, limit caps the hits (default 40).
    route("GET", "search/messages") { call ->
        val me = call.user()
        val state = call.state
        val q = call.query("q")?.trim().orEmpty()
        if (q.isEmpty()) throw HttpError(422, "The q field is required.")
        val limit = call.query("limit")?.toIntOrNull()?.coerceIn(1, 100) ?: 40
        val only = call.query("conversation_uuid")?.takeIf { it.isNotBlank() }
        val convs = if (only != null) {
            listOf(state.memberConversation(only, me))
        } else {
            state.conversations.filter { me.id in it.memberIds }
        }.associateBy { it.uuid }
        val hits = state.messages
            .filter { it.conversationUuid in convs && it.extra["deleted"] != true }
            .filter { it.body?.contains(q, ignoreCase = true) == true }
            .sortedByDescending { it.id }
            .take(limit)
            .map { m ->
                val conv = convs.getValue(m.conversationUuid)
                mapOf(
                    "uuid" to m.uuid,
                    "conversation_uuid" to conv.uuid,
                    "conversation_title" to conv.title,
                    "conversation_type" to conv.type,
                    "type" to m.type,
                    "body" to m.body,
                    "created_at" to m.createdAt,
                    "sender" to state.userById(m.senderId)?.let(::userJson),
                )
            }
        mapOf("results" to hits)
    }

    route("POST", "conversations/{uuid}/disappearing") { call ->
        val me = call.user()
        val conv = call.state.memberConversation(call.groups[0], me)
        val el = call.body.get("timer_seconds")?.takeUnless { it.isJsonNull }
            ?: throw HttpError(422, "The timer seconds field is required.")
        val secs = runCatching { el.asInt }.getOrNull()?.takeIf { it >= 0 }
            ?: throw HttpError(422, "The timer seconds field must be a whole number of seconds, 0 or more.")
        conv.extra["disappearing_timer_seconds"] = secs
        mapOf(
            "message" to if (secs == 0) "Disappearing messages off." else "Disappearing messages on.",
            "disappearing_timer_seconds" to secs,
            "applies_to_new_messages_only" to true,
        )
    }
}

/** Conversation uuids that [userId] has locked. */
@Suppress("UNCHECKED_CAST")
internal fun StandInState.chatLocksOf(userId: Long): MutableSet<String> =
    (areaState.getOrPut("chat_locks") { linkedMapOf<Long, MutableSet<String>>() } as MutableMap<Long, MutableSet<String>>)
        .getOrPut(userId) { linkedSetOf() }
