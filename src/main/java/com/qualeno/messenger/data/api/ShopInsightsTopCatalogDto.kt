/*
 * Carries one catalog entry of shop insights as Gson reads it. Every field is nullable with a null
 * default, and snake_case keys are bound through @SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ShopInsightsTopCatalogDto(
    val title: String? = null,
    @SerializedName("views_count") val viewsCount: Int? = null,
    @SerializedName("orders_count") val ordersCount: Int? = null,
    @SerializedName("revenue_completed") val revenueCompleted: Double? = null,
    val currency: String? = null,
    @SerializedName("is_active") val isActive: Boolean? = null,
    @SerializedName("activity_hint") val activityHint: String? = null,
)
