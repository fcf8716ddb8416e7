/*
 * Affiliate record whose snake_case JSON keys map through SerializedName to camelCase properties;
 * every field is nullable, and catalog defaults to null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class AffiliateDto(
    val code: String?,
    @SerializedName("commission_percent") val commissionPercent: Double?,
    @SerializedName("orders_count") val ordersCount: Int?,
    @SerializedName("share_text") val shareText: String?,
    val catalog: CatalogDto? = null,
)
