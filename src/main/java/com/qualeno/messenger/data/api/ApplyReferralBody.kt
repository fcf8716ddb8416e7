/*
 * Gson request body carrying a referral code and an optional business profile id.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ApplyReferralBody(
    @SerializedName("referral_code") val referralCode: String,
    @SerializedName("business_profile_id") val businessProfileId: Long? = null,
)
