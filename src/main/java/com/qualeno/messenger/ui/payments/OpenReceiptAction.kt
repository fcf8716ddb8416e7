/*
 * Hands the payment's uuid to the receipt callback when a row is opened.
 */
package com.qualeno.messenger.ui.payments

import com.qualeno.messenger.data.api.PeerPaymentDto

internal class OpenReceiptAction(
    private val payment: PeerPaymentDto,
    private val onOpenReceipt: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A null uuid skips the callback entirely.
        payment.uuid?.let(onOpenReceipt)
    }
}
