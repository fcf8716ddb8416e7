/*
 * Gson-mapped SFU join credentials for a room: connection URLs, identity, token, expiry and
 * moderation flags. Every field is nullable with a null default.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SfuCredentialsDto(
    val provider: String? = null,
    val adapter: String? = null,
    val url: String? = null,
    @SerializedName("ws_url") val wsUrl: String? = null,
    @SerializedName("room_name") val roomName: String? = null,
    val identity: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    val token: String? = null,
    val mode: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null,
    val error: String? = null,
    val note: String? = null,
    @SerializedName("can_moderate") val canModerate: Boolean? = null,
    @SerializedName("room_admin") val roomAdmin: Boolean? = null,
)
