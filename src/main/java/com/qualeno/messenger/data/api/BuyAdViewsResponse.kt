/*
 * Carries an optional message with ads and wallet data from a JSON reply.
 */
package com.qualeno.messenger.data.api

data class BuyAdViewsResponse(
    val message: String? = null,
    val ads: BroadcastAdsDto? = null,
    val wallet: WalletDto? = null,
)
