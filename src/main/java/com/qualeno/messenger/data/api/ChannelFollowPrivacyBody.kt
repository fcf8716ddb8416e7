/*
 * Carries a channel's follow mode and followers privacy as strings under snake_case JSON keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ChannelFollowPrivacyBody(
    @SerializedName("follow_mode")
    val followMode: String? = null,

    @SerializedName("followers_privacy")
    val followersPrivacy: String? = null,
)
