/*
 * Describes one block record: the user, the duration code and label, the expiry, the remaining
 * seconds, the status, the source and the block time, all optional and read from snake_case JSON
 * keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RfqBlockDto(
    @SerializedName("user_id") val userId: Long? = null,
    val user: MessengerUserDto? = null,
    @SerializedName("duration_code") val durationCode: String? = null,
    @SerializedName("duration_label") val durationLabel: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("remaining_seconds") val remainingSeconds: Long? = null,
    val status: String? = null,
    val source: String? = null,
    @SerializedName("blocked_at") val blockedAt: String? = null,
)
