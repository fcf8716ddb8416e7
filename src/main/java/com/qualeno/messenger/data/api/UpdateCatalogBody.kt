/*
 * Describes optional catalog item fields that Gson serializes, with @SerializedName giving
 * snake_case keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * All eleven properties default to null, and Gson's default settings skip nulls, so only set
 * fields appear.
 */
data class UpdateCatalogBody(
    val type: String? = null,
    val title: String? = null,
    val price: Double? = null,
    @SerializedName("sale_price") val salePrice: Double? = null,
    val description: String? = null,
    @SerializedName("customer_instructions") val customerInstructions: String? = null,
    val currency: String? = null,
    @SerializedName("category_id") val categoryId: Long? = null,
    val images: List<String>? = null,
    @SerializedName("is_active") val isActive: Boolean? = null,
    @SerializedName("is_sensitive") val isSensitive: Boolean? = null,
)
