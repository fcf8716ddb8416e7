/*
 * Maps the overview JSON with Gson: snake_case keys bind through SerializedName, and the other
 * fields bind by matching names.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class can be built with no arguments; lists then start
 * empty and canContribute false.
 */
data class PbOverviewDto(
    @SerializedName("product_name") val productName: String? = null,
    @SerializedName("unit_name") val unitName: String? = null,
    @SerializedName("can_contribute") val canContribute: Boolean = false,
    val agreement: PbAgreementBriefDto? = null,
    val settings: PbSettingsDto? = null,
    val units: List<PbUnitDto> = emptyList(),
    @SerializedName("withdraw_balance") val withdrawBalance: PbWithdrawBalanceDto? = null,
    val wallet: PbWalletDto? = null,
    @SerializedName("pay_methods") val payMethods: List<String> = emptyList(),
    val honesty: String? = null,
    @SerializedName("soft_fail_hint") val softFailHint: String? = null,
    val message: String? = null,
)
