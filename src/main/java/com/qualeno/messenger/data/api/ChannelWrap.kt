package com.qualeno.messenger.data.api

/**
 * Carries one channel and an optional message, each null unless set.
 */
data class ChannelWrap(
    val channel: ChannelDto? = null,
    val message: String? = null,
)
