/*
 * Turns a per-payment key function into an index-based key lookup over a fixed list.
 */
package com.qualeno.messenger.ui.payments

import com.qualeno.messenger.data.api.PeerPaymentDto

internal class ItemKeyAt(
    private val key: (PeerPaymentDto) -> Any,
    private val items: List<PeerPaymentDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
