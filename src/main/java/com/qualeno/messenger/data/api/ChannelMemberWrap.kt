/*
 * Wraps one optional member entry with an optional message.
 */
package com.qualeno.messenger.data.api

data class ChannelMemberWrap(
    val member: ChannelMemberDto? = null,
    val message: String? = null,
)
