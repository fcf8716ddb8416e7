/*
 * Maps an invite link reply with its token, full URL and server message.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class InviteLinkResponse(
    @SerializedName("invite_token") val inviteToken: String? = null,
    @SerializedName("invite_url") val inviteUrl: String? = null,
    val message: String? = null,
)
