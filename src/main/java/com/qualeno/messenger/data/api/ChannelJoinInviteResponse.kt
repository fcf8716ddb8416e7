/*
 * Join-by-invite reply holding an optional channel and an optional message.
 */
package com.qualeno.messenger.data.api

data class ChannelJoinInviteResponse(
    val channel: ChannelDto? = null,
    val message: String? = null,
)
