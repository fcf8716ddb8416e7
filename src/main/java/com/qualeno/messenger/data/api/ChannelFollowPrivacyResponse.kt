/*
 * Groups a channel with optional honesty and message strings, each of which may be null.
 */
package com.qualeno.messenger.data.api

data class ChannelFollowPrivacyResponse(
    val channel: ChannelDto? = null,
    val honesty: String? = null,
    val message: String? = null,
)
