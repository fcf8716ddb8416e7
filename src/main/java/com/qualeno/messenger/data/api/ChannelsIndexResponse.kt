/*
 * Groups channels into three lists named channels, following and mine, each empty by default, plus
 * an optional message.
 */
package com.qualeno.messenger.data.api

data class ChannelsIndexResponse(
    val channels: List<ChannelDto> = emptyList(),
    val following: List<ChannelDto> = emptyList(),
    val mine: List<ChannelDto> = emptyList(),
    val message: String? = null,
)
