/*
 * Holds the server's answer to a wallet contribution: a success flag, the updated unit and wallet,
 * and top-up hints.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbContributeWalletResponse(
    val ok: Boolean = false,
    val message: String? = null,
    val unit: PbUnitDto? = null,
    val wallet: PbWalletDto? = null,
    @SerializedName("needs_stripe_topup") val needsStripeTopup: Boolean = false,
    @SerializedName("topup_shortfall") val topupShortfall: Double? = null,
    @SerializedName("soft_fail_hint") val softFailHint: String? = null,
    val honesty: String? = null,
)
