/*
 * Wraps a session list with optional hint strings and a message, all read by Gson.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so an absent sessions key yields an empty list.
 */
data class SecuritySessionsResponse(
    val sessions: List<SecuritySessionDto> = emptyList(),
    @SerializedName("empty_hint") val emptyHint: String? = null,
    @SerializedName("sessions_hint") val sessionsHint: String? = null,
    @SerializedName("revoke_hint") val revokeHint: String? = null,
    val message: String? = null,
)
