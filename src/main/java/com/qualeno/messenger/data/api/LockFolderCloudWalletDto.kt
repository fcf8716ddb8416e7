/*
 * Carries a wallet's available balance and currency, both nullable, with the balance read from
 * available_balance.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class LockFolderCloudWalletDto(
    @SerializedName("available_balance") val availableBalance: Double? = null,
    val currency: String? = null,
)
