package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Seller shop insights payload. Every field is optional; the day and top-catalog lists
 * default to empty when absent.
 */
data class ShopInsightsDto(
    val note: String? = null,
    @SerializedName("meta_cloud_connected") val metaCloudConnected: Boolean? = null,
    @SerializedName("meta_honesty") val metaHonesty: String? = null,
    @SerializedName("range_hint") val rangeHint: String? = null,
    @SerializedName("days_window_honesty") val daysWindowHonesty: String? = null,
    @SerializedName("refresh_hint") val refreshHint: String? = null,
    @SerializedName("insights_busy_hint") val insightsBusyHint: String? = null,
    @SerializedName("busy_hint") val busyHint: String? = null,
    @SerializedName("error_hint") val errorHint: String? = null,
    @SerializedName("load_retry_hint") val loadRetryHint: String? = null,
    @SerializedName("retry_hint") val retryHint: String? = null,
    @SerializedName("dismiss_hint") val dismissHint: String? = null,
    val summary: ShopInsightsSummaryDto? = null,
    val business: BusinessDto? = null,
    @SerializedName("period_label") val periodLabel: String? = null,
    @SerializedName("period_days") val periodDays: Int? = null,
    @SerializedName("period_range") val periodRange: String? = null,
    val empty: Boolean? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    @SerializedName("catalog_empty_honesty") val catalogEmptyHonesty: String? = null,
    @SerializedName("empty_retry_hint") val emptyRetryHint: String? = null,
    @SerializedName("revenue_honesty") val revenueHonesty: String? = null,
    @SerializedName("period_empty") val periodEmpty: Boolean? = null,
    @SerializedName("period_empty_hint") val periodEmptyHint: String? = null,
    @SerializedName("period_empty_honesty") val periodEmptyHonesty: String? = null,
    @SerializedName("views_honesty") val viewsHonesty: String? = null,
    @SerializedName("inactive_honesty") val inactiveHonesty: String? = null,
    @SerializedName("escrow_honesty") val escrowHonesty: String? = null,
    @SerializedName("conversion_honesty") val conversionHonesty: String? = null,
    @SerializedName("recent_days") val recentDays: List<ShopInsightsDayDto> = emptyList(),
    @SerializedName("top_catalogs") val topCatalogs: List<ShopInsightsTopCatalogDto> = emptyList(),
    @SerializedName("top_catalogs_hint") val topCatalogsHint: String? = null,
    @SerializedName("top_catalogs_empty") val topCatalogsEmpty: Boolean? = null,
    val message: String? = null,
)
