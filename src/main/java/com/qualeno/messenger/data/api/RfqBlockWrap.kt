/*
 * Carries whichever of block, user, deleted count, remaining count and message the JSON includes;
 * absent fields stay null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RfqBlockWrap(
    val block: RfqBlockDto? = null,
    val user: MessengerUserDto? = null,
    val deleted: Int? = null,
    @SerializedName("remaining_count") val remainingCount: Int? = null,
    val message: String? = null,
)
