package com.qualeno.messenger.data

import android.util.Log
import com.qualeno.messenger.crypto.CompanionSessionSync
import com.qualeno.messenger.crypto.E2eeKeyStore
import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.api.IdentityTrustBody
import com.qualeno.messenger.data.api.IdentityTrustWrap
import com.qualeno.messenger.data.api.KeysWrap
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.MessageWrap
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.ResetPeerSessionResponse
import com.qualeno.messenger.data.api.SendTextBody
import com.qualeno.messenger.data.api.ShareCatalogBody
import com.qualeno.messenger.data.api.UserKeyBundle
import java.io.File
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class ChatRepository(
    private val api: MessengerApi,
    private val chunkUploader: ChunkedMediaUploader,
) {
    /**
     * Throws IllegalStateException when the peer has no keys; peerKeyBundle returns the wrapper
     * unchecked.
     */
    suspend fun peerKeys(userId: Long) =
        api.peerKeys(userId).keys ?: error("No keys published")

    suspend fun peerKeyBundle(userId: Long) = api.peerKeys(userId)

    suspend fun getIdentityTrust(userId: Long) = api.getIdentityTrust(userId)

    suspend fun markIdentityTrusted(
        userId: Long,
        identityKey: String,
        safetyNumberDigits: String? = null,
    ) = api.putIdentityTrust(
        userId,
        IdentityTrustBody(identityKey, safetyNumberDigits),
    )

    suspend fun clearIdentityTrust(userId: Long) = api.deleteIdentityTrust(userId)

    suspend fun publishE2eeKeys(store: E2eeKeyStore) {
        store.publishIfNeeded(api)
    }

    /** Sync the ratchet session with this peer to the server. */
    suspend fun syncE2eeSession(
        ratchet: E2eeRatchetStore,
        peerId: Long,
        myPrivateKeyBase64: String,
        peerPublicKeyBase64: String,
        deviceId: String = "primary",
    ): Boolean = ratchet.syncToServer(
        api = api,
        peerId = peerId,
        myPrivateKeyBase64 = myPrivateKeyBase64,
        peerPublicKeyBase64 = peerPublicKeyBase64,
        deviceId = deviceId,
    )

    /** Clear the local ratchet for this peer, then reset the session on the server. */
    suspend fun resetE2eePeerSession(
        ratchet: E2eeRatchetStore,
        peerId: Long,
    ): ResetPeerSessionResponse {
        // Local state is cleared before the server call, so if resetPeerSession throws, the local
        // ratchet for this peer is already gone.
        ratchet.recoverPeerLocally(peerId)
        return api.resetPeerSession(peerId)
    }

    /** Pull remote session copies from server and apply to local E2EE store. */
    suspend fun companionPullSessions(
        ratchet: E2eeRatchetStore,
        myPrivateKeyBase64: String,
        preferRemote: Boolean = false,
        localDeviceId: String? = null,
    ): CompanionSessionSync.Result = CompanionSessionSync.pullAndApply(
        api = api,
        ratchet = ratchet,
        myPrivateKeyBase64 = myPrivateKeyBase64,
        resolvePeerPublicKeyBase64 = { peerId ->
            runCatching { api.peerKeys(peerId).keys?.identityKey }.getOrNull()
        },
        preferRemote = preferRemote,
        localDeviceId = localDeviceId,
    )

    /**
     * Each call generates a new clientMsgId, so calling again produces a distinct id.
     */
    suspend fun shareCatalog(uuid: String, catalogUuid: String): MessageDto =
        api.shareCatalog(
            uuid,
            ShareCatalogBody(catalogUuid = catalogUuid, clientMsgId = UUID.randomUUID().toString()),
        ).message

    suspend fun sendImage(
        uuid: String,
        file: File,
        caption: String?,
        replyToUuid: String? = null,
        viewOnce: Boolean = false,
        clientMsgId: String = UUID.randomUUID().toString(),
    ): MessageDto {
        val mime = UriFileHelper.mimeForFile(file, "image/webp")
        // A null, empty or whitespace-only caption omits the caption part entirely rather than
        // sending an empty string.
        val captionBody = caption?.trim()?.takeIf { it.isNotEmpty() }?.toRequestBody("text/plain".toMediaType())
        // The default gives each call a fresh id; a caller can pass the same id to send one
        // message again under the same id.
        val clientIdBody = clientMsgId.toRequestBody("text/plain".toMediaType())
        val replyBody = replyToUuid?.toRequestBody("text/plain".toMediaType())
        // The flag is sent only as "1" when true; false leaves the field out.
        val viewOnceBody = if (viewOnce) "1".toRequestBody("text/plain".toMediaType()) else null

        // Small files go in one multipart request; larger ones are uploaded by chunkUploader and
        // then referenced by upload id.
        if (!ChunkedMediaUploader.shouldChunk(file)) {
            val typeBody = "image".toRequestBody("text/plain".toMediaType())
            val part = MultipartBody.Part.createFormData(
                "image",
                file.name.ifBlank { "image.webp" },
                file.asRequestBody(mime.toMediaType()),
            )
            return api.sendImage(
                uuid,
                type = typeBody,
                caption = captionBody,
                clientMsgId = clientIdBody,
                replyToUuid = replyBody,
                viewOnce = viewOnceBody,
                image = part,
            ).message
        }

        // Large files are uploaded in chunks first, then sent by upload id.
        Log.i(
            "ChatRepository",
            "CF-T53m sendImage chunked bytes=${file.length()} threshold=${ChunkedMediaUploader.thresholdBytes()}",
        )
        // The upload finishes before the message request, so the message only refers to an
        // uploadUuid the uploader has returned.
        val upload = chunkUploader.upload(kind = "image", file = file, mimeType = mime)
        val typeBody = "image".toRequestBody("text/plain".toMediaType())
        val uploadBody = upload.uploadUuid.toRequestBody("text/plain".toMediaType())

        return api.sendMessageWithUpload(
            uuid = uuid,
            type = typeBody,
            uploadUuid = uploadBody,
            caption = captionBody,
            clientMsgId = clientIdBody,
            replyToUuid = replyBody,
            viewOnce = viewOnceBody,
        ).message
    }

    suspend fun sendStickerEmoji(
        uuid: String,
        emoji: String,
        replyToUuid: String? = null,
    ): MessageDto {
        // Emoji stickers go through the text endpoint, with "sticker" as the message type.
        val body = SendTextBody(
            text = emoji,
            type = "sticker",
            clientMsgId = UUID.randomUUID().toString(),
            replyToUuid = replyToUuid,
        )
        return api.sendText(uuid, body).message
    }

    suspend fun sendStickerImage(
        uuid: String,
        file: File,
        replyToUuid: String? = null,
        isAnimated: Boolean = false,
    ): MessageDto {
        val typeBody = "sticker".toRequestBody("text/plain".toMediaType())
        val clientIdBody = UUID.randomUUID().toString().toRequestBody("text/plain".toMediaType())
        val replyBody = replyToUuid?.toRequestBody("text/plain".toMediaType())
        // As with viewOnce, the animated flag is sent only when true.
        val animatedBody = if (isAnimated) "1".toRequestBody("text/plain".toMediaType()) else null
        val mime = UriFileHelper.mimeForFile(file, "image/webp")
        val part = MultipartBody.Part.createFormData(
            "image",
            file.name.ifBlank { "sticker.webp" },
            file.asRequestBody(mime.toMediaType()),
        )
        return api.sendImage(
            uuid,
            type = typeBody,
            caption = null,
            clientMsgId = clientIdBody,
            replyToUuid = replyBody,
            viewOnce = null,
            isAnimated = animatedBody,
            image = part,
        ).message
    }
}
