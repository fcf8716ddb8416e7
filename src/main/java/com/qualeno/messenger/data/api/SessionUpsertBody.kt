/*
 * Request body for storing a session blob; only blob is required, and wireVersion is 2 unless
 * given.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SessionUpsertBody(
    @SerializedName("session_id") val sessionId: String? = null,
    val blob: String,
    @SerializedName("wire_version") val wireVersion: Int = 2,
    @SerializedName("device_id") val deviceId: String? = null,
)
