package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.DeviceFanoutEnvelope
import com.qualeno.messenger.data.api.EncryptedPayloadBody
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.RoomTopicsResponse
import com.qualeno.messenger.data.api.SendEncryptedBody
import com.qualeno.messenger.data.api.SendTextBody
import com.qualeno.messenger.data.local.MessengerLocalStore
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * When diskCache or localStore is null, the steps that use it are skipped.
 */
class ChatRepository(
    private val api: MessengerApi,
    private val diskCache: MessengerDiskCache? = null,
    private val localStore: MessengerLocalStore? = null,
) {
    suspend fun messages(
        uuid: String,
        perPage: Int = 30,
        topicUuid: String? = null,
        beforeId: Long? = null,
    ): List<MessageDto> {
        // Page size is clamped to 1..100, so 0 or a negative value asks for 1 message and 500 asks
        // for 100.
        val safeLimit = perPage.coerceIn(1, 100)
        // A non-positive beforeId is sent as no cursor. A blank or "fallback-" topic is sent
        // without a topic filter, but that topic still counts as a topic below, so its results are
        // not stored.
        return api.messages(
            uuid = uuid,
            limit = safeLimit,
            beforeId = beforeId?.takeIf { it > 0 },
            topicUuid = topicUuid?.takeIf { it.isNotBlank() && !it.startsWith("fallback-") },
        ).messages.also { fresh ->
            // Solo la vista general de la sala se guarda en local y en disco.
            if (topicUuid.isNullOrBlank()) {
                localStore?.upsertMessages(uuid, fresh)
                // Only the newest page, with no beforeId, goes to the disk cache. Older pages go
                // only to the local store.
                if (beforeId == null) {
                    diskCache?.saveMessages(uuid, fresh)
                }
            }
        }
    }

    /**
     * Página anterior a `beforeId`, pedida al servidor.
     */
    suspend fun olderMessages(
        uuid: String,
        beforeId: Long,
        perPage: Int = 30,
        topicUuid: String? = null,
    ): List<MessageDto> = messages(uuid, perPage, topicUuid, beforeId)

    /**
     * Reads older messages from the local store only and never calls the server. Returns an empty
     * list when there is no local store.
     */
    suspend fun olderMessagesFromRoom(
        conversationUuid: String,
        beforeCreatedAt: String,
        perPage: Int = 30,
    ): List<MessageDto> = withContext(Dispatchers.IO) {
        localStore?.loadOlderMessages(conversationUuid, beforeCreatedAt, perPage) ?: emptyList()
    }

    suspend fun roomTopics(conversationUuid: String): RoomTopicsResponse =
        api.roomTopics(conversationUuid)

    /**
     * The body is trimmed before sending. A null or blank clientMsgId gets a new random UUID, so a
     * retry without the same id counts as a new message.
     */
    suspend fun sendText(
        uuid: String,
        body: String,
        replyToUuid: String? = null,
        linkPreview: Map<String, Any?>? = null,
        mentionedUserIds: List<Long>? = null,
        extraPayload: Map<String, Any?>? = null,
        clientMsgId: String? = null,
    ): MessageDto = api.sendText(
        uuid,
        SendTextBody(
            body.trim(),
            clientMsgId = clientMsgId?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString(),
            replyToMessageUuid = replyToUuid,
            payload = buildMap {
                if (linkPreview != null) put("link_preview", linkPreview)
                if (!mentionedUserIds.isNullOrEmpty()) put("mentioned_user_ids", mentionedUserIds)
                // extraPayload is added last, so its keys override link_preview or
                // mentioned_user_ids on a clash. An empty map is sent as a null payload.
                extraPayload?.let { putAll(it) }
            }.takeIf { it.isNotEmpty() },
        ),
    ).message

    /**
     * Respuesta a una historia: texto + `payload.kind="status_reply"`.
     */
    suspend fun sendStatusReply(
        uuid: String,
        text: String,
        statusUuid: String?,
        statusType: String?,
        statusBody: String?,
        statusMediaUrl: String?,
        statusAuthor: String?,
    ): MessageDto = sendText(
        uuid,
        text,
        linkPreview = null,
        mentionedUserIds = null,
        extraPayload = mapOf(
            "kind" to "status_reply",
            "status_uuid" to statusUuid,
            "status_type" to statusType,
            "status_body" to statusBody,
            "status_media_url" to statusMediaUrl,
            "status_author" to statusAuthor,
        ),
    )

    /**
     * Reacción con emoji a una historia: mensaje con `body=emoji` +
     * `payload.kind="status_reaction"` y el snapshot de la historia.
     */
    suspend fun sendStatusReaction(
        uuid: String,
        emoji: String,
        statusUuid: String?,
        statusType: String?,
        statusBody: String?,
        statusMediaUrl: String?,
        statusAuthor: String?,
    ): MessageDto = sendText(
        uuid,
        emoji.trim(),
        linkPreview = null,
        mentionedUserIds = null,
        extraPayload = mapOf(
            "kind" to "status_reaction",
            "status_uuid" to statusUuid,
            "status_type" to statusType,
            "status_body" to statusBody,
            "status_media_url" to statusMediaUrl,
            "status_author" to statusAuthor,
        ),
    )

    /**
     * Envia un mensaje de tipo "ubicación" usando el modelo `kind=location`.
     * El body lleva el nombre del lugar y el payload las coordenadas.
     */
    suspend fun sendLocation(
        uuid: String,
        lat: Double,
        lng: Double,
        name: String,
        address: String? = null,
        replyToUuid: String? = null,
    ): MessageDto = api.sendText(
        uuid,
        SendTextBody(
            body = name,
            kind = "location",
            clientMsgId = UUID.randomUUID().toString(),
            replyToMessageUuid = replyToUuid,
            payload = buildMap {
                // The name goes in both the body and the payload. The address is left out when
                // null or blank.
                put("lat", lat)
                put("lng", lng)
                put("name", name)
                if (!address.isNullOrBlank()) put("address", address)
            },
        ),
    ).message

    /** "Compartir contacto" — contacto = nombre + teléfono opcional + correo opcional. */
    suspend fun sendContact(
        uuid: String,
        name: String,
        phone: String? = null,
        email: String? = null,
        replyToUuid: String? = null,
    ): MessageDto = api.sendText(
        uuid,
        SendTextBody(
            body = name,
            kind = "contact",
            clientMsgId = UUID.randomUUID().toString(),
            replyToMessageUuid = replyToUuid,
            payload = buildMap {
                // Phone and email are left out when null or blank. Like sendLocation, every call
                // creates a new clientMsgId.
                put("name", name)
                if (!phone.isNullOrBlank()) put("phone", phone)
                if (!email.isNullOrBlank()) put("email", email)
            },
        ),
    ).message

    /**
     * ratchet is always true. A null or blank clientMsgId is replaced the same way as in sendText.
     */
    suspend fun sendEncrypted(
        uuid: String,
        ciphertext: String,
        nonce: String,
        recipientUserId: Long?,
        wireVersion: Int = 1,
        dhPub: String? = null,
        n: Int? = null,
        pn: Int? = null,
        sessionId: String? = null,
        replyToUuid: String? = null,
        recipientDeviceId: String? = null,
        deviceFanout: List<DeviceFanoutEnvelope>? = null,
        clientMsgId: String? = null,
    ): MessageDto = api.sendEncrypted(
        uuid,
        SendEncryptedBody(
            ciphertext = ciphertext,
            encrypted = EncryptedPayloadBody(
                nonce = nonce,
                recipientUserId = recipientUserId,
                recipientDeviceId = recipientDeviceId,
                wireVersion = wireVersion,
                dhPub = dhPub,
                n = n,
                pn = pn,
                sessionId = sessionId,
                deviceFanout = deviceFanout,
                ratchet = true,
            ),
            clientMsgId = clientMsgId?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString(),
            replyToMessageUuid = replyToUuid,
        ),
    ).message

}
