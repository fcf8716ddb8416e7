package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Остатки и параметры показов рассылок.
 *
 * - [viewsRemaining] — доступно показов.
 * - [viewsUsed] — сколько показов уже потрачено.
 * - [planImpressionsRemaining] — остаток показов тарифа.
 * - [planImpressionsLimit] — лимит показов тарифа.
 * - [creditViewsRemaining] — показы из докупленных кредитов.
 * - [packPriceUsd] — цена одного пака (USD).
 * - [packViews] — показов в одном паке.
 */
data class BroadcastAdsDto(
    @SerializedName("views_remaining") val viewsRemaining: Int? = null,
    @SerializedName("views_used") val viewsUsed: Int? = null,
    @SerializedName("plan_impressions_remaining") val planImpressionsRemaining: Int? = null,
    @SerializedName("plan_impressions_limit") val planImpressionsLimit: Int? = null,
    @SerializedName("credit_views_remaining") val creditViewsRemaining: Int? = null,
    @SerializedName("pack_price_usd") val packPriceUsd: Double? = null,
    @SerializedName("pack_views") val packViews: Int? = null,
)
