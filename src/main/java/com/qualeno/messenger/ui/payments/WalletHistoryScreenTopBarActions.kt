/*
 * Supplies the refresh action for the wallet history screen's top bar as a RowScope composable
 * extension. It holds the same shared Compose states as the checkout action, and on click it hands
 * all of them to WalletHistoryScreenReload. The button reads loadingState and actionBusyState
 * during composition, so it recomposes and re-enables itself when either flag changes back to
 * false.
 */
package com.qualeno.messenger.ui.payments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.PeerPaymentDto
import com.qualeno.messenger.data.api.WalletDto

import kotlinx.coroutines.CoroutineScope

class WalletHistoryScreenTopBarActions(
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val chat: ChatRepository,
    private val filterState: MutableState<String>,
    private val itemsState: MutableState<List<PeerPaymentDto>>,
    private val walletState: MutableState<WalletDto?>,
    private val pendingIncomingState: MutableState<List<PeerPaymentDto>>,
    private val pendingOutgoingState: MutableState<List<PeerPaymentDto>>,
    private val pendingInCountState: MutableState<Int>,
    private val pendingOutCountState: MutableState<Int>,
    private val emptyHintState: MutableState<String>,
    private val disclaimerState: MutableState<String>,
    private val historyTitleState: MutableState<String>,
    private val actionBusyState: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        IconButton(
            onClick = {
                WalletHistoryScreenReload(
                    scope = scope,
                    loadingState = loadingState,
                    errorState = errorState,
                    chat = chat,
                    filterState = filterState,
                    itemsState = itemsState,
                    walletState = walletState,
                    pendingIncomingState = pendingIncomingState,
                    pendingOutgoingState = pendingOutgoingState,
                    pendingInCountState = pendingInCountState,
                    pendingOutCountState = pendingOutCountState,
                    emptyHintState = emptyHintState,
                    disclaimerState = disclaimerState,
                    historyTitleState = historyTitleState
                )
            },
            enabled = !loadingState.value && !actionBusyState.value,
            content = { Icon(Icons.Default.Refresh, contentDescription = "Refresh") }
        )
    }
}
