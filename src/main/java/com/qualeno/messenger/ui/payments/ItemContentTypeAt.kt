/*
 * Adapts a per-item content type function to an index-based lookup over a fixed payment list.
 */
package com.qualeno.messenger.ui.payments

import com.qualeno.messenger.data.api.PeerPaymentDto

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<PeerPaymentDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
