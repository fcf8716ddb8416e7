/*
 * Describes one reaction on a message: its emoji, count and the reacting user ids.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class MessageReactionDto(
    val emoji: String? = null,
    val count: Int? = null,
    @SerializedName("user_ids")
    val userIds: List<Long>? = null,
)
