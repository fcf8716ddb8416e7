/*
 * Carries an optional message with quota and wallet data from a JSON reply.
 */
package com.qualeno.messenger.data.api

data class BuyBroadcastPackResponse(
    val message: String? = null,
    val quota: BroadcastQuotaDto? = null,
    val wallet: WalletDto? = null,
)
