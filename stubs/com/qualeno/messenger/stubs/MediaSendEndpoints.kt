/*
 * STAND-IN for the app's backend: media messages, written from the app's callers. MessengerApi.sendImage /
 * sendVideo / sendVoice / sendDocument post multipart forms to conversations/{uuid}/messages (the chat
 * stand-in's route hands the file part to attachMedia): "type", optional "body" caption, "client_msg_id",
 * "reply_to_uuid", "view_once" ("1"), "duration_ms" and the file part named image / video / voice / document
 * (ChatRepository.sendImage and siblings, MessageOutbox.flush). A message keeps its file URL in
 * Message.extra["media_url"] and the attachment as payload {kind, file_name, mime, size, duration_ms,
 * view_once} (MessageDto.media_url / payload, read by ui/chat/ChatMessageRow.kt and the media gallery).
 * A view-once file has no media_url: MessengerApi.openViewOnce (POST messages/{messageUuid}/view-once/open,
 * ChatRepository.openViewOnce → ui/chat/ViewOnceOpenJob.kt, ViewOnceOpenWrap) gives each recipient one
 * one_time_media_url, once; the file URLs serve the stored bytes (GET, as Coil and MediaGallerySaver fetch them).
 */
package com.qualeno.messenger.stubs

import com.google.gson.JsonObject
import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.Message
import com.qualeno.messenger.stubs.StandInState.User
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

/** Stored uploads: file id to part, one-time view-once tokens to file id, message uuid to users who opened it. */
class MediaFiles {
    val files = linkedMapOf<String, StandInServer.Call.Part>()
    val oneTime = linkedMapOf<String, String>()
    val openedBy = linkedMapOf<String, MutableSet<Long>>()
}

internal fun StandInState.mediaFiles(): MediaFiles = areaState.getOrPut("media_files") { MediaFiles() } as MediaFiles

/**
 * A public file URL on the loopback address the server listens on (the app's MediaUrlHelper sends a
 * "localhost" media host to https, as it does for dev hosts).
 */
private fun StandInServer.fileUrl(path: String): String = baseUrl.replaceFirst("://localhost:", "://127.0.0.1:") + path

/** The file part of a multipart send, by the part name the app gives each message type. */
private fun filePartName(type: String): String = when (type) {
    "video", "video_note" -> "video"
    "voice" -> "voice"
    "document" -> "document"
    else -> "image"
}

/** Stores the file part of [call] for [msg]: its URL (none for view-once) and its payload. */
internal fun StandInState.attachMedia(call: StandInServer.Call, msg: Message) {
    val partName = filePartName(msg.type)
    val file = call.files.firstOrNull { it.name == partName }
        ?: throw HttpError(422, "The $partName field is required.")
    if (file.bytes.size == 0) throw HttpError(422, "The $partName failed to upload.")
    val viewOnce = call.str("view_once") in setOf("1", "true")
    val id = uuid()
    mediaFiles().files[id] = file
    if (msg.body.isNullOrBlank()) msg.body = null
    if (viewOnce) msg.extra["view_once"] = true else msg.extra["media_url"] = call.server.fileUrl("media/files/$id")
    msg.extra["media_file"] = id
    msg.extra["payload"] = JsonObject().apply {
        addProperty("kind", msg.type)
        addProperty("file_name", file.fileName)
        addProperty("mime", file.contentType)
        addProperty("size", file.bytes.size)
        call.str("duration_ms")?.toLongOrNull()?.let { addProperty("duration_ms", it) }
        if (viewOnce) addProperty("view_once", true)
    }
}

/** Media fields of a message as MessageDto reads them; view_once_opened is the viewer's own open, or for the sender anyone's. */
internal fun StandInState.mediaMessageFields(m: Message, viewer: User?): Map<String, Any?> {
    val opened = mediaFiles().openedBy[m.uuid].orEmpty()
    return mapOf(
        "media_url" to m.extra["media_url"],
        "view_once" to (m.extra["view_once"] == true),
        "view_once_opened" to (viewer != null && (if (viewer.id == m.senderId) opened.isNotEmpty() else viewer.id in opened)),
    )
}

private fun fileResponse(part: StandInServer.Call.Part): MockResponse = MockResponse()
    .setResponseCode(200)
    .setHeader("Content-Type", part.contentType ?: "application/octet-stream")
    .setBody(Buffer().write(part.bytes))

fun StandInServer.mediaSendEndpoints() {
    route("GET", "media/files/{id}") { call ->
        call.state.mediaFiles().files[call.groups[0]]?.let(::fileResponse) ?: throw HttpError(404, "File not found.")
    }

    route("GET", "media/view-once/{token}") { call ->
        val id = call.state.mediaFiles().oneTime.remove(call.groups[0])
            ?: throw HttpError(410, "This view-once link has expired.")
        fileResponse(call.state.mediaFiles().files.getValue(id))
    }

    route("POST", "messages/{messageUuid}/view-once/open") { call ->
        val me = call.user()
        val state = call.state
        val m = state.messages.firstOrNull { it.uuid == call.groups[0] } ?: throw HttpError(404, "Message not found.")
        state.memberConversation(m.conversationUuid, me)
        if (m.extra["view_once"] != true) throw HttpError(422, "This message is not view-once.")
        if (m.senderId == me.id) throw HttpError(403, "You cannot open your own view-once message.")
        val opened = state.mediaFiles().openedBy.getOrPut(m.uuid) { linkedSetOf() }
        if (!opened.add(me.id)) throw HttpError(410, "This view-once message was already opened.")
        val token = state.uuid()
        state.mediaFiles().oneTime[token] = m.extra["media_file"] as String
        mapOf(
            "message" to state.messageJson(m, me),
            "viewed" to true,
            "first_open" to true,
            "one_time_media_url" to call.server.fileUrl("media/view-once/$token"),
            "encrypted_media" to false,
            "inner_type" to m.type,
            "view_once_state" to "opened",
        )
    }
}
