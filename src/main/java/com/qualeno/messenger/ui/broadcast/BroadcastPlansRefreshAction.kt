package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.BroadcastRepository
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BroadcastAdsDto
import com.qualeno.messenger.data.api.BroadcastQuotaDto

import kotlinx.coroutines.CoroutineScope

// Shows the currently known meters, then reloads them from the server.
internal fun BroadcastPlansRefreshAction(
    quotaState: MutableState<BroadcastQuotaDto?>,
    adsState: MutableState<BroadcastAdsDto?>,
    infoState: MutableState<String?>,
    scope: CoroutineScope,
    broadcast: BroadcastRepository,
    errorState: MutableState<String?>,
    commerce: CommerceRepository,
    walletBalanceState: MutableState<Double?>,
    walletCurrencyState: MutableState<String>,
): () -> Unit = {
    infoState.value =
        "Sends ${quotaState.value?.remaining ?: 0}/${quotaState.value?.limit ?: 0} · Ad views used ${adsState.value?.viewsUsed ?: 0}. Refresh for latest meters."
    refresh(scope, broadcast, quotaState, adsState, errorState, commerce, walletBalanceState, walletCurrencyState)
}
