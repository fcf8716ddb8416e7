/*
 * Request body holding one optional enabled flag for channel invites.
 */
package com.qualeno.messenger.data.api

data class ChannelInviteEnabledBody(
    val enabled: Boolean? = null,
)
