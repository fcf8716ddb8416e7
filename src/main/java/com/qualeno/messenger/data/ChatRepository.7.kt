package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.MessengerApi
import java.io.File
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class ChatRepository(
    private val api: MessengerApi,
    private val chunkUploader: ChunkedMediaUploader
) {
    /**
     * Sent through the image endpoint with isAnimated "1", so a GIF travels as an animated image
     * rather than as a document. A fresh clientMsgId is made on every call, so a retry through
     * here never reuses an id.
     */
    suspend fun sendGif(
        uuid: String,
        file: File,
        replyToUuid: String?
    ): MessageDto {
        val resp = api.sendImage(
            conversationUuid = uuid,
            type = "image".toRequestBody("text/plain".toMediaTypeOrNull()),
            clientMsgId = UUID.randomUUID().toString().toRequestBody("text/plain".toMediaTypeOrNull()),
            replyToUuid = replyToUuid?.toRequestBody("text/plain".toMediaTypeOrNull()),
            replyToId = null,
            caption = null,
            isAnimated = "1".toRequestBody("text/plain".toMediaTypeOrNull()),
            image = MultipartBody.Part.createFormData(
                "image",
                file.name.ifBlank { "clip.gif" }.let { if (it.endsWith(".gif", true)) it else "$it.gif" },
                file.asRequestBody("image/gif".toMediaTypeOrNull())
            )
        )
        return resp.message
    }

    /**
     * The default clientMsgId is new on each call. Callers that retry should pass the same id
     * themselves.
     */
    suspend fun sendVoice(
        uuid: String,
        file: File,
        durationMs: Long? = null,
        replyToUuid: String? = null,
        viewOnce: Boolean = false,
        clientMsgId: String = UUID.randomUUID().toString()
    ): MessageDto {
        // Use the file's own mime, falling back to audio/mp4.
        val voiceMime = UriFileHelper.mimeForFile(file, "audio/mp4")
        // shouldChunk decides whether the bytes go inline in the multipart body or through the
        // chunked uploader first.
        if (ChunkedMediaUploader.shouldChunk(file)) {
            android.util.Log.i(
                "ChatRepository",
                "CF-T53m sendVoice chunked bytes=${file.length()} threshold=${ChunkedMediaUploader.thresholdBytes()}"
            )
            // The upload has to finish before the message is posted, because the message carries
            // only the upload's uuid. If upload throws, the exception propagates and no message is
            // posted.
            val mediaUuid = chunkUploader.upload("voice", file, voiceMime)
            val resp = api.sendMessageWithUpload(
                conversationUuid = uuid,
                type = "voice".toRequestBody("text/plain".toMediaTypeOrNull()),
                mediaUuid = mediaUuid.uploadUuid.toRequestBody("text/plain".toMediaTypeOrNull()),
                clientMsgId = clientMsgId.toRequestBody("text/plain".toMediaTypeOrNull()),
                replyToUuid = replyToUuid?.toRequestBody("text/plain".toMediaTypeOrNull()),
                durationMs = durationMs?.toString()?.toRequestBody("text/plain".toMediaTypeOrNull()),
                viewOnce = if (viewOnce) "1".toRequestBody("text/plain".toMediaTypeOrNull()) else null
            )
            return resp.message
        }
        // Inline path: the bytes travel in the "voice" part of this request.
        val resp = api.sendVoice(
            conversationUuid = uuid,
            type = "voice".toRequestBody("text/plain".toMediaTypeOrNull()),
            clientMsgId = clientMsgId.toRequestBody("text/plain".toMediaTypeOrNull()),
            durationMs = durationMs?.toString()?.toRequestBody("text/plain".toMediaTypeOrNull()),
            replyToUuid = replyToUuid?.toRequestBody("text/plain".toMediaTypeOrNull()),
            viewOnce = if (viewOnce) "1".toRequestBody("text/plain".toMediaTypeOrNull()) else null,
            // Send with the file's mime and an .m4a file name.
            voice = MultipartBody.Part.createFormData(
                "voice",
                if (file.name.endsWith(".m4a", true)) file.name
                else if (file.name.endsWith(".mp4", true)) file.nameWithoutExtension + ".m4a"
                else file.nameWithoutExtension + ".m4a",
                file.asRequestBody(voiceMime.toMediaTypeOrNull())
            )
        )
        return resp.message
    }

    /**
     * Mirrors sendVoice but with the `video` multipart key and an optional caption.
     */
    suspend fun sendVideo(
        uuid: String,
        file: File,
        caption: String? = null,
        replyToUuid: String? = null,
        viewOnce: Boolean = false,
        clientMsgId: String = UUID.randomUUID().toString()
    ): MessageDto {
        // Use the file's own mime, falling back to video/mp4.
        val videoMime = UriFileHelper.mimeForFile(file, "video/mp4")
        if (ChunkedMediaUploader.shouldChunk(file)) {
            android.util.Log.i(
                "ChatRepository",
                "CF-T53m sendVideo chunked bytes=${file.length()} threshold=${ChunkedMediaUploader.thresholdBytes()}"
            )
            val mediaUuid = chunkUploader.upload("video", file, videoMime)
            // Chunked video sends the trimmed caption along with the upload uuid. A caption that
            // is blank after trimming is left out.
            val resp = api.sendMessageWithUpload(
                conversationUuid = uuid,
                type = "video".toRequestBody("text/plain".toMediaTypeOrNull()),
                mediaUuid = mediaUuid.uploadUuid.toRequestBody("text/plain".toMediaTypeOrNull()),
                caption = caption?.trim()
                    ?.takeIf { it.isNotEmpty() }
                    ?.toRequestBody("text/plain".toMediaTypeOrNull()),
                clientMsgId = clientMsgId.toRequestBody("text/plain".toMediaTypeOrNull()),
                replyToUuid = replyToUuid?.toRequestBody("text/plain".toMediaTypeOrNull()),
                viewOnce = if (viewOnce) "1".toRequestBody("text/plain".toMediaTypeOrNull()) else null
            )
            return resp.message
        }
        // The inline video keeps the file's name unchanged.
        val resp = api.sendVideo(
            conversationUuid = uuid,
            type = "video".toRequestBody("text/plain".toMediaTypeOrNull()),
            caption = caption
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.toRequestBody("text/plain".toMediaTypeOrNull()),
            clientMsgId = clientMsgId.toRequestBody("text/plain".toMediaTypeOrNull()),
            replyToUuid = replyToUuid?.toRequestBody("text/plain".toMediaTypeOrNull()),
            viewOnce = if (viewOnce) "1".toRequestBody("text/plain".toMediaTypeOrNull()) else null,
            video = MultipartBody.Part.createFormData(
                "video",
                file.name,
                file.asRequestBody(videoMime.toMediaTypeOrNull())
            )
        )
        return resp.message
    }

    /**
     * Round video note: same multipart shape as sendVideo, sent with type `video_note`.
     */
    suspend fun sendVideoNote(
        uuid: String,
        file: File,
        durationMs: Long? = null,
        replyToUuid: String? = null
    ): MessageDto {
        // A video note never has a caption and is never view-once. It always gets a fresh
        // clientMsgId, and a blank file name becomes "video_note.mp4".
        val resp = api.sendVideo(
            conversationUuid = uuid,
            type = "video_note".toRequestBody("text/plain".toMediaTypeOrNull()),
            caption = null,
            clientMsgId = UUID.randomUUID().toString().toRequestBody("text/plain".toMediaTypeOrNull()),
            replyToUuid = replyToUuid?.toRequestBody("text/plain".toMediaTypeOrNull()),
            durationMs = durationMs
                ?.toString()
                ?.toRequestBody("text/plain".toMediaTypeOrNull()),
            viewOnce = null,
            video = MultipartBody.Part.createFormData(
                "video",
                file.name.ifBlank { "video_note.mp4" },
                file.asRequestBody(
                    UriFileHelper
                        .mimeForFile(file, "video/mp4")
                        .toMediaTypeOrNull()
                )
            )
        )
        return resp.message
    }

    /**
     * Sends any file as a document.
     */
    suspend fun sendDocument(
        uuid: String,
        file: File,
        replyToUuid: String? = null,
        clientMsgId: String = UUID.randomUUID().toString()
    ): MessageDto {
        // Documents always go inline, whatever their size. The mime falls back to
        // application/octet-stream when none is found for the file.
        val resp = api.sendDocument(
            conversationUuid = uuid,
            type = "document".toRequestBody("text/plain".toMediaTypeOrNull()),
            clientMsgId = clientMsgId.toRequestBody("text/plain".toMediaTypeOrNull()),
            replyToUuid = replyToUuid?.toRequestBody("text/plain".toMediaTypeOrNull()),
            document = MultipartBody.Part.createFormData(
                "document",
                file.name,
                file.asRequestBody(
                    UriFileHelper.mimeForFile(file, "application/octet-stream").toMediaTypeOrNull()
                )
            )
        )
        return resp.message
    }

}
