/*
 * Holds a single list of channels, empty by default, and an optional message.
 */
package com.qualeno.messenger.data.api

data class ChannelsListResponse(
    val channels: List<ChannelDto> = emptyList(),
    val message: String? = null,
)
