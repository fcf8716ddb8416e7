/*
 * Groups the phone, ID, business and paid-seal badges, each read from its snake_case key into the
 * same state type.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class LeadVerifyBadgesDto(
    @SerializedName("phone_verified") val phoneVerified: LeadVerifyBadgeStateDto? = null,
    @SerializedName("id_verified") val idVerified: LeadVerifyBadgeStateDto? = null,
    @SerializedName("business_verified") val businessVerified: LeadVerifyBadgeStateDto? = null,
    @SerializedName("paid_seal") val paidSeal: LeadVerifyBadgeStateDto? = null,
)
