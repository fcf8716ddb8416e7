/*
 * Holds one per-device entry, with Gson mapping the snake_case JSON keys onto camelCase
 * properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * deviceId, body and nonce are required; the four remaining fields default to null when omitted.
 */
data class DeviceFanoutEnvelope(
    @SerializedName("device_id") val deviceId: String,
    val body: String,
    val nonce: String,
    @SerializedName("dh_pub") val dhPub: String? = null,
    val n: Int? = null,
    val pn: Int? = null,
    @SerializedName("session_id") val sessionId: String? = null,
)
