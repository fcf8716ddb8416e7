/*
 * Request body for an affiliate: a required catalog UUID plus an optional commission percent and
 * address id, under snake_case keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CreateAffiliateBody(
    @SerializedName("catalog_uuid") val catalogUuid: String,
    @SerializedName("commission_percent") val commissionPercent: Double? = null,
    @SerializedName("address_id") val addressId: Long? = null,
)
