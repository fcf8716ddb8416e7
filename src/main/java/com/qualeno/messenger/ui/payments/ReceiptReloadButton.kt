/*
 * Draws a refresh icon button, placed in a row, that reloads the current receipt when tapped,
 * using a ReceiptReloadAction built from the six values it holds.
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

import kotlinx.coroutines.CoroutineScope

internal class ReceiptReloadButton(
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val chat: ChatRepository,
    private val paymentUuid: String,
    private val paymentState: MutableState<PeerPaymentDto?>,
) {
    @Composable
    fun RowScope.Content() {
        IconButton(
            onClick = ReceiptReloadAction(
                scope = scope,
                loadingState = loadingState,
                errorState = errorState,
                chat = chat,
                paymentUuid = paymentUuid,
                paymentState = paymentState,
            ),
            enabled = !walletReceiptLoading(loadingState),
            content = { Icon(Icons.Default.Refresh, contentDescription = "Refresh") },
        )
    }
}
