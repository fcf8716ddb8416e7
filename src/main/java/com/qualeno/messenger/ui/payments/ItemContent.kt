/*
 * Renders one payment history row followed by a divider, looking the payment up by index in the
 * list captured at construction.
 */
package com.qualeno.messenger.ui.payments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

import com.qualeno.messenger.data.api.PeerPaymentDto

internal class ItemContent(
    private val items: List<PeerPaymentDto>,
    private val onOpenReceipt: (String) -> Unit,
) {
    @Composable
    fun Content(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items; an out-of-range index throws.
        val payment = items[index]
        WalletHistoryRow(
            payment = payment,
            onOpenReceipt = OpenReceiptAction(payment, onOpenReceipt),
        )
        HorizontalDivider()
    }
}
