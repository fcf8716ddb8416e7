/*
 * Wallet balance and currency read by Gson; absent keys leave null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CloudStorageWalletDto(
    @SerializedName("available_balance") val availableBalance: Double? = null,
    val currency: String? = null,
)
