/*
 * Wraps one post together with its channel and an optional message, each nullable.
 */
package com.qualeno.messenger.data.api

data class ChannelPostWrap(
    val post: ChannelPostDto? = null,
    val channel: ChannelDto? = null,
    val message: String? = null,
)
