/*
 * Describes one referral parsed from JSON; referred nests the peer's details.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null.
 */
data class ReferralDto(
    val uuid: String? = null,
    val type: String? = null,
    val status: String? = null,
    val referred: ReferralPeerDto? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
