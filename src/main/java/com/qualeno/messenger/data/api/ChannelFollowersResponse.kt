/*
 * Parses a channel's follower list, with an optional channel and message; a missing followers key
 * leaves the list empty.
 */
package com.qualeno.messenger.data.api

data class ChannelFollowersResponse(
    val followers: List<ChannelMemberDto> = emptyList(),
    val channel: ChannelDto? = null,
    val message: String? = null,
)
