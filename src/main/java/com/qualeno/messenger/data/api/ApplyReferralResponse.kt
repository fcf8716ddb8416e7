/*
 * Holds a referral-apply reply: an optional message and optional referral.
 */
package com.qualeno.messenger.data.api

data class ApplyReferralResponse(
    val message: String? = null,
    val referral: ReferralDto? = null,
)
