package com.qualeno.messenger.data.api

/**
 * Result of removing a follower: an optional message plus the channel, both defaulting to null.
 */
data class ChannelRemoveFollowerResponse(
    val message: String? = null,
    val channel: ChannelDto? = null,
)
