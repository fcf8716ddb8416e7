/*
 * Withdrawal submission reply carrying an optional message, the withdrawal record and the balance.
 */
package com.qualeno.messenger.data.api

data class PbWithdrawSubmitResponse(
    val message: String? = null,
    val withdrawal: PbWithdrawalDto? = null,
    val balance: PbWithdrawBalanceDto? = null
)
