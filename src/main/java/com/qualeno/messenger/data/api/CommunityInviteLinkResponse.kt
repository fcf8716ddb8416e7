/*
 * Community invite details: token, code, URL, deep link and share text, plus the invite-enabled
 * flag and membership mode.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so callers must handle each one being absent.
 */
data class CommunityInviteLinkResponse(
    @SerializedName("invite_token") val inviteToken: String? = null,
    @SerializedName("invite_code") val inviteCode: String? = null,
    @SerializedName("invite_enabled") val inviteEnabled: Boolean? = null,
    @SerializedName("invite_url") val inviteUrl: String? = null,
    @SerializedName("deep_link") val deepLink: String? = null,
    @SerializedName("share_text") val shareText: String? = null,
    @SerializedName("membership_mode") val membershipMode: String? = null,
    val message: String? = null,
)
