/*
 * Holds the server's reply to a request for a device link code, read from JSON by Gson.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so any key missing from the reply stays null.
 */
data class LinkCodeResponse(
    val message: String? = null,
    @SerializedName("link_code") val linkCode: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("qr_payload") val qrPayload: String? = null,
    @SerializedName("qr_payload_url") val qrPayloadUrl: String? = null,
    @SerializedName("ttl_seconds") val ttlSeconds: Int? = null
)
