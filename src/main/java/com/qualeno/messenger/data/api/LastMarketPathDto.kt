/*
 * Carries a market path read from JSON: industry slug, category id and seller mode, each
 * defaulting to null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class LastMarketPathDto(
    @SerializedName("industry_slug") val industrySlug: String? = null,
    @SerializedName("category_id") val categoryId: Long? = null,
    @SerializedName("seller_mode") val sellerMode: String? = null,
)
