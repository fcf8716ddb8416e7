/*
 * Request payload for creating a catalog entry, with Gson annotations mapping camel-case
 * properties to snake_case JSON keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only type, title and price must be given; currency defaults to "AED" when the caller omits it.
 */
data class CreateCatalogBody(
    val type: String,
    val title: String,
    val price: Double,
    val description: String? = null,
    @SerializedName("customer_instructions") val customerInstructions: String? = null,
    val currency: String = "AED",
    @SerializedName("sale_price") val salePrice: Double? = null,
    @SerializedName("category_id") val categoryId: Long? = null,
    val images: List<String>? = null,
    @SerializedName("is_active") val isActive: Boolean? = null,
    @SerializedName("is_sensitive") val isSensitive: Boolean? = null
)
