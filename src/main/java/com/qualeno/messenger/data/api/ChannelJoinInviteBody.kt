package com.qualeno.messenger.data.api

/** Body of channels/join-invite. */
data class ChannelJoinInviteBody(val token: String)
