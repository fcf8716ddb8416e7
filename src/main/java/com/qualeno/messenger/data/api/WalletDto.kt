/*
 * Gson-read wallet reply; balance and currency have no defaults, unlike uuid.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class WalletDto(
    @SerializedName("available_balance") val availableBalance: Double?,
    val currency: String?,
    val uuid: String? = null,
)
