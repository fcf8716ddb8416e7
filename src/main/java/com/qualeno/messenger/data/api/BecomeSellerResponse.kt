/*
 * Reply to the seller request as parsed by Gson, holding the updated user, the business and
 * optional hint strings.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must check each one before use.
 */
data class BecomeSellerResponse(
    val message: String?,
    val user: MessengerUserDto?,
    val business: BusinessDto?,
    @SerializedName("retry_hint") val retryHint: String? = null,
    @SerializedName("dismiss_hint") val dismissHint: String? = null,
    @SerializedName("meta_enforce_honesty") val metaEnforceHonesty: String? = null,
    @SerializedName("sync_success_honesty") val syncSuccessHonesty: String? = null,
    @SerializedName("verified_badge_honesty") val verifiedBadgeHonesty: String? = null,
)
