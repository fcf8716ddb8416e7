/*
 * Holds a feed of channel posts, with posts empty rather than null by default.
 */
package com.qualeno.messenger.data.api

data class ChannelsFeedResponse(
    val posts: List<ChannelPostDto> = emptyList(),
    val message: String? = null,
)
