/*
 * Describes one withdrawal for JSON mapping; SerializedName maps snake_case keys such as
 * amount_usd and created_at onto the camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbWithdrawalDto(
    val uuid: String,
    @SerializedName("amount_usd") val amountUsd: Double = 0.0,
    val status: String? = null,
    @SerializedName("allocation_count") val allocationCount: Int = 0,
    @SerializedName("created_at") val createdAt: String? = null
)
