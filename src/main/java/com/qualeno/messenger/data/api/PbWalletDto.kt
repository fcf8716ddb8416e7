/*
 * Holds a wallet's balance, currency, a USD-to-wallet rate and whether wallet payment is allowed,
 * each with a Kotlin default.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbWalletDto(
    @SerializedName("available_balance")
    val availableBalance: Double = 0.0,
    val currency: String? = "AED",
    @SerializedName("usd_to_wallet_rate")
    val usdToWalletRate: Double = 3.67,
    @SerializedName("can_pay_with_wallet")
    val canPayWithWallet: Boolean = false,
    val honesty: String? = null,
)
