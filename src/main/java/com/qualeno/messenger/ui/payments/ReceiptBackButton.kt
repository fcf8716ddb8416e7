package com.qualeno.messenger.ui.payments

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class ReceiptBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    fun Content() {
        // A tap only calls onBack; this button keeps no state of its own.
        IconButton(
            onClick = onBack,
            content = ComposableSingletonsWalletHistoryScreens.lambda8,
        )
    }
}
