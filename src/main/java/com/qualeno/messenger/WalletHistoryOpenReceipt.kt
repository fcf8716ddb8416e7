/*
 * Callable that opens one receipt route, so "42" becomes "wallet-receipt/42", with the id inserted
 * unencoded.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class WalletHistoryOpenReceipt(
    private val nav: NavHostController,
) : (String) -> Unit {
    override fun invoke(uuid: String) {
        nav.navigate("wallet-receipt/$uuid")
    }
}
