/*
 * Holds a wallet and an optional message, both nullable.
 */
package com.qualeno.messenger.data.api

data class WalletResponse(
    val wallet: WalletDto?,
    val message: String? = null,
)
