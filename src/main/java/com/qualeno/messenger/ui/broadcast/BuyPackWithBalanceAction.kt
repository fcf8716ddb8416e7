/*
 * Wraps buying a broadcast send pack with wallet balance as a no-argument function; invoke passes
 * the shared UI states and pack total to buyWithBalance, with a block that makes the purchase and
 * writes the response back into those states.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.BroadcastRepository
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BroadcastAdsDto
import com.qualeno.messenger.data.api.BroadcastQuotaDto
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing () -> Unit lets one instance serve wherever a plain callback is expected.
 */
internal class BuyPackWithBalanceAction(
    private val packTotal: Double,
    private val broadcast: BroadcastRepository,
    private val packQty: Int,
    private val packCredits: Int,
    private val quota: MutableState<BroadcastQuotaDto?>,
    private val walletBalance: MutableState<Double?>,
    private val info: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val error: MutableState<String?>,
    private val ads: MutableState<BroadcastAdsDto?>,
    private val walletCurrency: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        buyWithBalance(
            scope, busy, walletBalance, commerce, info, error,
            broadcast, quota, ads, walletCurrency, packTotal,
        ) {
            // Only packQty goes to the repository; packTotal and packCredits serve the price check
            // and the fallback message.
            val resp = broadcast.buyPack(packQty)
            quota.value = resp.quota
            // A response with no wallet keeps the current balance instead of nulling it.
            walletBalance.value = resp.wallet?.availableBalance ?: walletBalance.value
            // A server message wins; otherwise packCredits 50 gives "+50 sends added".
            info.value = resp.message ?: "+$packCredits sends added"
        }
    }
}
