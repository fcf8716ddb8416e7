/*
 * Holds a shop's summary figures as Gson reads them from JSON. Snake_case keys are bound through
 * @SerializedName, while currency, conversations and views match their property names exactly.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a key missing from the response reads as null
 * rather than zero. Callers must choose their own fallback before doing arithmetic, for example
 * before adding revenueCompleted to revenueInEscrow.
 */
data class ShopInsightsSummaryDto(
    val currency: String? = null,
    val conversations: Int? = null,
    @SerializedName("orders_in_period") val ordersInPeriod: Int? = null,
    @SerializedName("completed_in_period") val completedInPeriod: Int? = null,
    @SerializedName("revenue_in_period") val revenueInPeriod: Double? = null,
    val views: Int? = null,
    @SerializedName("catalog_count") val catalogCount: Int? = null,
    @SerializedName("active_catalog_count") val activeCatalogCount: Int? = null,
    @SerializedName("inactive_catalog_count") val inactiveCatalogCount: Int? = null,
    @SerializedName("orders_total") val ordersTotal: Int? = null,
    @SerializedName("orders_completed") val ordersCompleted: Int? = null,
    @SerializedName("orders_pending") val ordersPending: Int? = null,
    @SerializedName("orders_cancelled") val ordersCancelled: Int? = null,
    @SerializedName("revenue_completed") val revenueCompleted: Double? = null,
    @SerializedName("revenue_in_escrow") val revenueInEscrow: Double? = null,
    @SerializedName("conversion_rate") val conversionRate: Double? = null,
)
