/*
 * Pairs an optional user with its blocked_at string, decoded by Gson.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class BlockedItemDto(
    val user: MessengerUserDto? = null,
    @SerializedName("blocked_at") val blockedAt: String? = null,
)
