/*
 * One cart line read from JSON by Gson, with snake_case keys mapped through SerializedName
 * annotations.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key missing from the JSON leaves that property null.
 */
data class CartLineDto(
    val quantity: Int? = null,
    val uuid: String? = null,
    @SerializedName("catalog_uuid") val catalogUuid: String? = null,
    @SerializedName("variant_key") val variantKey: String? = null,
    val title: String? = null,
    @SerializedName("unit_price") val unitPrice: Double? = null,
    @SerializedName("line_total") val lineTotal: Double? = null,
    val currency: String? = null,
    @SerializedName("business_name") val businessName: String? = null,
)
