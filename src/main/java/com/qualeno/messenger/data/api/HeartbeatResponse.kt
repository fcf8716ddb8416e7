/*
 * Heartbeat reply carrying the last-seen timestamp as text and an online flag, both optional.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class HeartbeatResponse(
    @SerializedName("last_seen_at") val lastSeenAt: String? = null,
    @SerializedName("is_online") val isOnline: Boolean? = null,
)
