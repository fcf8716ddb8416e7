/*
 * STAND-IN for the app's backend: a chat's media index and the starred messages, written from the app's
 * callers: MessengerApi.conversationMedia (GET conversations/{uuid}/media?type=&limit=&before_id=) read by
 * ChatRepository.conversationMedia and ui/chat/ChatMediaGalleryScreen.kt (data + counts, MessageDto fields
 * type, body, media_url, payload.file_name/size/link_preview, created_at, is_starred), and
 * MessengerApi.starredMessages / starMessage / unstarMessage (FeaturesRepository.starred / star / unstar).
 * A media message keeps its file URL in Message.extra["media_url"] (String) and its attachment metadata in
 * Message.extra["payload"] (JSON), as the chat stand-in stores what a send gives it.
 */
package com.qualeno.messenger.stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.Message
import com.qualeno.messenger.stubs.StandInState.User

private val mediaUrlRegex = Regex("""https?://[^\s<>"']+""")

fun StandInServer.mediaEndpoints() {
    route("GET", "conversations/{uuid}/media") { call ->
        val me = call.user()
        val state = call.state
        val conv = state.conversations.firstOrNull { it.uuid == call.groups[0] }
            ?: throw HttpError(404, "Conversation not found.")
        if (me.id !in conv.memberIds) throw HttpError(403, "You are not a member of this conversation.")
        val type = call.query("type")?.takeIf { it.isNotBlank() } ?: "all"
        val kinds = mediaKinds[type] ?: throw HttpError(422, "The selected type is invalid.")
        val limit = (call.query("limit")?.toIntOrNull() ?: 120).coerceIn(1, 200)
        val beforeId = call.query("before_id")?.toLongOrNull()
        val inChat = state.messages.filter { it.conversationUuid == conv.uuid }
        val picked = inChat
            .filter { m -> kinds.any { mediaKindOf(m, it) } }
            .filter { beforeId == null || it.id < beforeId }
            .sortedByDescending { it.id }
            .take(limit)
        mapOf(
            "data" to picked.map { state.mediaMessageJson(it, me) },
            "counts" to mapOf(
                "photos" to inChat.count { mediaKindOf(it, "photos") },
                "videos" to inChat.count { mediaKindOf(it, "videos") },
                "docs" to inChat.count { mediaKindOf(it, "docs") },
                "audio" to inChat.count { mediaKindOf(it, "audio") },
                "links" to inChat.count { mediaKindOf(it, "links") },
            ),
        )
    }

    route("GET", "starred") { call ->
        val me = call.user()
        val state = call.state
        val convUuid = call.query("conversation_uuid")?.takeIf { it.isNotBlank() }
        val limit = (call.query("limit")?.toIntOrNull() ?: 100).coerceIn(1, 200)
        val items = state.starredMessagesOf(me.id).entries
            .mapNotNull { (msgUuid, star) ->
                val m = state.messages.firstOrNull { it.uuid == msgUuid } ?: return@mapNotNull null
                val conv = state.conversations.firstOrNull { it.uuid == m.conversationUuid } ?: return@mapNotNull null
                // Stars stay visible only while the user is still in the chat.
                if (me.id !in conv.memberIds) return@mapNotNull null
                if (convUuid != null && conv.uuid != convUuid) return@mapNotNull null
                Triple(m, conv, star)
            }
            .sortedByDescending { it.third.first }
            .take(limit)
        mapOf(
            "starred" to items.map { (m, conv, star) ->
                mapOf(
                    "star_id" to star.first,
                    "starred_at" to star.second,
                    "message" to mapOf(
                        "id" to m.id,
                        "uuid" to m.uuid,
                        "body" to m.body,
                        "type" to m.type,
                        "media_url" to m.extra["media_url"],
                        "payload" to m.extra["payload"] as JsonElement?,
                        "created_at" to m.createdAt,
                    ),
                    "conversation" to mapOf(
                        "uuid" to conv.uuid,
                        "title" to (conv.title ?: conversationTitleFor(state, conv, me)),
                        "type" to conv.type,
                    ),
                )
            },
        )
    }

    route("POST", "starred") { call ->
        val me = call.user()
        val state = call.state
        val msgUuid = call.str("message_uuid")?.takeIf { it.isNotBlank() }
            ?: throw HttpError(422, "The message uuid field is required.")
        val m = state.messages.firstOrNull { it.uuid == msgUuid } ?: throw HttpError(404, "Message not found.")
        val conv = state.conversations.firstOrNull { it.uuid == m.conversationUuid }
        if (conv == null || me.id !in conv.memberIds) throw HttpError(403, "You are not a member of this conversation.")
        val stars = state.starredMessagesOf(me.id)
        if (msgUuid !in stars) stars[msgUuid] = state.nextId() to state.now()
        mapOf("message" to "Message starred.")
    }

    route("DELETE", "starred/{messageUuid}") { call ->
        val me = call.user()
        call.state.starredMessagesOf(me.id).remove(call.groups[0])
            ?: throw HttpError(404, "Message is not starred.")
        mapOf("message" to "Message unstarred.")
    }
}

/** Gallery tab (the API's type) to the media kinds it lists. */
private val mediaKinds = mapOf(
    "all" to listOf("photos", "videos", "docs", "audio", "links"),
    "photos" to listOf("photos"),
    "videos" to listOf("videos"),
    "docs" to listOf("docs"),
    "audio" to listOf("audio"),
    "links" to listOf("links"),
)

private fun mediaKindOf(m: Message, kind: String): Boolean = when (kind) {
    "photos" -> m.type == "image"
    "videos" -> m.type == "video" || m.type == "video_note"
    "docs" -> m.type == "document"
    "audio" -> m.type == "voice" || m.type == "audio"
    "links" -> linkPreviewOf(m) != null || (m.body != null && mediaUrlRegex.containsMatchIn(m.body!!))
    else -> false
}

private fun linkPreviewOf(m: Message): JsonObject? =
    (m.extra["payload"] as? JsonElement)?.takeIf { it.isJsonObject }?.asJsonObject
        ?.get("link_preview")?.takeIf { it.isJsonObject }?.asJsonObject

/** Starred messages of one user: message uuid to (star id, starred at). */
@Suppress("UNCHECKED_CAST")
internal fun StandInState.starredMessagesOf(userId: Long): MutableMap<String, Pair<Long, String>> {
    val all = areaState.getOrPut("starred_messages") { linkedMapOf<Long, MutableMap<String, Pair<Long, String>>>() }
        as MutableMap<Long, MutableMap<String, Pair<Long, String>>>
    return all.getOrPut(userId) { linkedMapOf() }
}

private fun conversationTitleFor(state: StandInState, conv: StandInState.Conversation, me: User): String? =
    conv.memberIds.firstOrNull { it != me.id }?.let { state.userById(it) }?.let { it.name ?: it.phone }

/** A media message as MessageDto reads it in the gallery; is_starred is the viewer's own star. */
private fun StandInState.mediaMessageJson(m: Message, viewer: User): Map<String, Any?> = mapOf(
    "id" to m.id,
    "uuid" to m.uuid,
    "type" to m.type,
    "body" to m.body,
    "media_url" to m.extra["media_url"],
    "payload" to m.extra["payload"] as JsonElement?,
    "sender_id" to m.senderId,
    "created_at" to m.createdAt,
    "conversation_uuid" to m.conversationUuid,
    "is_starred" to (m.uuid in starredMessagesOf(viewer.id)),
)
