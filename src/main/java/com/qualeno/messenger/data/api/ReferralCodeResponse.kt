/*
 * Gson parses a referral-code reply into this; @SerializedName maps snake_case keys like
 * invite_url onto camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable, so absent keys read as null.
 */
data class ReferralCodeResponse(
    @SerializedName("referral_code") val referralCode: String?,
    @SerializedName("share_text") val shareText: String?,
    val username: String? = null,
    @SerializedName("username_display") val usernameDisplay: String? = null,
    @SerializedName("invite_url") val inviteUrl: String? = null,
    @SerializedName("needs_username") val needsUsername: Boolean? = null,
    val honesty: String? = null,
)
