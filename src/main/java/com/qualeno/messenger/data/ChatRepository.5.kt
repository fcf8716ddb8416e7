package com.qualeno.messenger.data

import com.qualeno.messenger.crypto.E2eeCrypto
import com.qualeno.messenger.crypto.E2eeMedia
import com.qualeno.messenger.crypto.E2eeMediaUpload
import com.qualeno.messenger.crypto.E2eeRatchetStore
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
    private val chunkUploader: ChunkedMediaUploader,
) {
    suspend fun sendEncryptedMedia(
        uuid: String,
        plainFile: File,
        innerType: String,
        peerUserId: Long?,
        peerPublicKey: String?,
        myPrivateKey: String,
        ratchet: E2eeRatchetStore,
        caption: String?,
        mime: String?,
        replyToUuid: String?,
        viewOnce: Boolean,
        onPhase: ((E2eeMediaUpload.Phase) -> Unit)? = null,
    ): MessageDto {
        // Both peer values are required. The check fails before any file is read or any ratchet
        // state is queried.
        if (peerUserId == null || peerPublicKey.isNullOrBlank()) {
            error(E2eeMediaUpload.missingPeerKeysMessage())
        }
        onPhase?.invoke(E2eeMediaUpload.Phase.SEALING)
        // The whole plaintext is held in memory. Its length is later sent as the size, not the
        // ciphertext length.
        val plainBytes = plainFile.readBytes()
        // A sealing failure is rethrown as IllegalStateException with a user-facing message,
        // keeping the cause.
        val sealed = runCatching { E2eeMedia.sealBytes(plainBytes) }.getOrElse {
            throw IllegalStateException(E2eeMediaUpload.sealFailedMessage(), it)
        }
        // The body JSON is built from the sealed result and encrypted through the ratchet
        // envelope. Only sealed.ciphertext goes into the uploaded file.
        val bodyJson = E2eeMedia.buildBodyJson(
            type = innerType,
            text = caption,
            sealed = sealed,
            mime = mime,
            fileName = plainFile.name,
            size = plainBytes.size,
        )
        val n = ratchet.nextSendN(peerUserId)
        val sessionId = ratchet.sessionId(peerUserId)
        val envelope = E2eeCrypto.encryptRatchet(
            plaintext = bodyJson,
            myPrivateKeyB64 = myPrivateKey,
            peerPublicKeyB64 = peerPublicKey,
            n = n,
            pn = ratchet.lastPn(peerUserId),
            sessionId = sessionId,
        )
        // The temp file sits beside the source file and is deleted in the finally block, whether
        // the upload succeeds or fails.
        val encryptedFile = File.createTempFile("e2ee_media_", ".bin", plainFile.parentFile)
        encryptedFile.writeBytes(sealed.ciphertext)

        val textPlain = "text/plain".toMediaTypeOrNull()
        onPhase?.invoke(E2eeMediaUpload.Phase.UPLOADING)

        fun textBody(value: String) = value.toRequestBody(textPlain)

        // Any failure in either upload path, including the chunk upload, is rethrown as
        // IllegalStateException with a user message and the original as cause.
        try {
            // Large attachments are uploaded in chunks first and then referenced by their upload uuid.
            return if (ChunkedMediaUploader.shouldChunk(encryptedFile)) {
                // If the chunk upload throws, the message request is never made.
                val upload = chunkUploader.upload(
                    "encrypted",
                    encryptedFile,
                    "application/octet-stream",
                )
                // The form fields match the single-request branch except for the attachment
                // reference, so both lists must change together. clientMessageId is a fresh random
                // UUID on every call. Optional fields are passed as null when absent.
                api.sendEncryptedMediaWithUpload(
                    uuid = uuid,
                    e2ee = textBody("encrypted"),
                    ciphertext = textBody(envelope.ciphertextBase64),
                    clientMessageId = textBody(UUID.randomUUID().toString()),
                    replyToUuid = replyToUuid?.let(::textBody),
                    e2eeAlg = textBody("aes-256-gcm"),
                    e2eeNonce = textBody(envelope.nonceBase64),
                    peerUserId = textBody(peerUserId.toString()),
                    e2eeMode = textBody("primary"),
                    e2eeVer = textBody(envelope.version.toString()),
                    e2eeDh = envelope.dhPub?.let(::textBody),
                    e2eeN = envelope.n?.let { textBody(it.toString()) },
                    e2eePn = envelope.pn?.let { textBody(it.toString()) },
                    e2eeSid = envelope.sessionId?.let(::textBody),
                    useCtmeta = textBody("1"),
                    useCtatt = textBody("1"),
                    metaType = textBody(innerType),
                    metaName = textBody(plainFile.name),
                    metaMime = mime?.let(::textBody),
                    metaSize = textBody(plainBytes.size.toString()),
                    viewOnce = if (viewOnce) textBody("1") else null,
                    clientUploadUuid = textBody(upload.uploadUuid),
                ).message
            } else {
                // The sealed ciphertext is sent as a multipart file part named "encrypted_blob"
                // with the fixed filename "media.bin".
                val ciphertextPart = MultipartBody.Part.createFormData(
                    "encrypted_blob",
                    "media.bin",
                    encryptedFile.asRequestBody("application/octet-stream".toMediaTypeOrNull()),
                )
                api.sendEncryptedMedia(
                    uuid = uuid,
                    e2ee = textBody("encrypted"),
                    ciphertext = textBody(envelope.ciphertextBase64),
                    clientMessageId = textBody(UUID.randomUUID().toString()),
                    replyToUuid = replyToUuid?.let(::textBody),
                    e2eeAlg = textBody("aes-256-gcm"),
                    e2eeNonce = textBody(envelope.nonceBase64),
                    peerUserId = textBody(peerUserId.toString()),
                    e2eeMode = textBody("primary"),
                    e2eeVer = textBody(envelope.version.toString()),
                    e2eeDh = envelope.dhPub?.let(::textBody),
                    e2eeN = envelope.n?.let { textBody(it.toString()) },
                    e2eePn = envelope.pn?.let { textBody(it.toString()) },
                    e2eeSid = envelope.sessionId?.let(::textBody),
                    useCtmeta = textBody("1"),
                    useCtatt = textBody("1"),
                    metaType = textBody(innerType),
                    metaName = textBody(plainFile.name),
                    metaMime = mime?.let(::textBody),
                    metaSize = textBody(plainBytes.size.toString()),
                    viewOnce = if (viewOnce) textBody("1") else null,
                    ciphertextBlob = ciphertextPart,
                ).message
            }
        } catch (e: Throwable) {
            throw IllegalStateException(E2eeMediaUpload.userMessage(e), e)
        } finally {
            encryptedFile.delete()
        }
    }
}
