/*
 * Reply to a link-code claim, mapping snake_case JSON keys onto the camelCase fields.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so callers must handle any key the server leaves
 * out.
 */
data class ClaimLinkCodeResponse(
    val message: String? = null,
    val token: String? = null,
    val user: MessengerUserDto? = null,
    @SerializedName("device_name") val deviceName: String? = null,
    @SerializedName("device_id") val deviceId: String? = null,
    val companion: Boolean? = null,
    @SerializedName("sync_hint") val syncHint: String? = null,
    @SerializedName("rotate_sessions") val rotateSessions: Boolean? = null,
    @SerializedName("next_steps") val nextSteps: List<String>? = null,
    val sync: CompanionSyncStatusDto? = null,
)
