/*
 * Invite link reply; SerializedName reads the invite_token, invite_url and invite_enabled keys
 * into camelCase fields.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so any key absent from the JSON reads as null.
 */
data class ChannelInviteLinkResponse(
    @SerializedName("invite_token") val inviteToken: String? = null,
    @SerializedName("invite_url") val inviteUrl: String? = null,
    @SerializedName("invite_enabled") val inviteEnabled: Boolean? = null,
    val honesty: String? = null,
    val channel: ChannelDto? = null,
    val message: String? = null,
)
