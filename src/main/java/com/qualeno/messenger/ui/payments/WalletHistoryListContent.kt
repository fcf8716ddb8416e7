/*
 * Fills a lazy column with payment history rows from the shared item list state. Each invocation
 * reads the list once, and the key, content type and row lookups all index into that same list.
 */
package com.qualeno.messenger.ui.payments

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.PeerPaymentDto

internal class WalletHistoryListContent(
    private val itemsState: MutableState<List<PeerPaymentDto>>,
    private val onOpenReceipt: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val items = walletHistoryItems(itemsState)
        val itemContent = ItemContent(
            items = items,
            onOpenReceipt = onOpenReceipt,
        )
        // Row keys come from PaymentKey, and NoItemKey makes every row's content type null.
        lazyColumn.items(
            count = items.size,
            key = ItemKeyAt(items = items, key = PaymentKey),
            contentType = ItemContentTypeAt(items = items, contentType = NoItemKey),
        ) { index ->
            itemContent.Content(
                lazyItemScope = this,
                index = index,
            )
        }
    }
}

private fun walletHistoryItems(s: MutableState<List<PeerPaymentDto>>): List<PeerPaymentDto> = s.value
