/*
 * Describes a device's session state from snake_case JSON keys, including nested recovery advice;
 * every field is nullable, and updatedAt stays a raw string.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SessionStatusDto(
    @SerializedName("has_session") val hasSession: Boolean? = null,
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("session_id") val sessionId: String? = null,
    @SerializedName("wire_version") val wireVersion: Int? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    val recovery: SessionRecoveryDto? = null,
)
