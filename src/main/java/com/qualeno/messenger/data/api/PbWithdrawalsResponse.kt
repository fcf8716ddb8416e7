/*
 * Lists withdrawals alongside the current balance, a project_closed flag and optional honesty
 * text; the withdrawal list defaults to empty.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbWithdrawalsResponse(
    val balance: PbWithdrawBalanceDto? = null,
    val withdrawals: List<PbWithdrawalDto> = emptyList(),
    @SerializedName("project_closed") val projectClosed: Boolean = false,
    val honesty: String? = null
)
