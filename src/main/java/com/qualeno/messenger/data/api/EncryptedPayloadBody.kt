/*
 * Describes an encrypted message payload as JSON: cipher name, nonce, recipient user and device,
 * session and wire version, plus optional per-device fanout envelopes and flags.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only nonce must be given; alg defaults to aes-256-gcm, wireVersion to 1 and sealedSender to
 * true, while the other fields stay null unless set.
 */
data class EncryptedPayloadBody(
    val alg: String = "aes-256-gcm",
    val nonce: String,
    @SerializedName("recipient_user_id") val recipientUserId: Long? = null,
    @SerializedName("recipient_device_id") val recipientDeviceId: String? = null,
    @SerializedName("wire_version") val wireVersion: Int = 1,
    @SerializedName("dh_pub") val dhPub: String? = null,
    val n: Int? = null,
    val pn: Int? = null,
    @SerializedName("session_id") val sessionId: String? = null,
    @SerializedName("device_fanout") val deviceFanout: List<DeviceFanoutEnvelope>? = null,
    @SerializedName("sealed_sender") val sealedSender: Boolean? = true,
    @SerializedName("encrypted_media") val encryptedMedia: Boolean? = null,
    @SerializedName("inner_type") val innerType: String? = null,
    val ratchet: Boolean? = null,
)
