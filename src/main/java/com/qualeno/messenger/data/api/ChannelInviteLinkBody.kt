/*
 * Request body holding one optional rotate flag for the channel invite link.
 */
package com.qualeno.messenger.data.api

data class ChannelInviteLinkBody(
    val rotate: Boolean? = null,
)
