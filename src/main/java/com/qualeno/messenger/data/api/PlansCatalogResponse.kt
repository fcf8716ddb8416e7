/*
 * Models the plans catalog reply for Gson: a PlanDto list plus the current plan and flags.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * A null plans list is distinct from an empty one, so callers should handle both.
 */
data class PlansCatalogResponse(
    val plans: List<PlanDto>? = null,
    val current: PlanCurrentDto? = null,
    val honesty: String? = null,
    @SerializedName("dual_go")
    val dualGo: Boolean? = null,
    @SerializedName("stripe_live")
    val stripeLive: Boolean? = null,
    val footer: String? = null,
    @SerializedName("payments_sandbox")
    val paymentsSandbox: Boolean? = null,
    @SerializedName("payout_gated")
    val payoutGated: Boolean? = null,
)
