package com.qualeno.messenger.ui.payments

import com.qualeno.messenger.data.api.PeerPaymentDto

/**
 * Click handler for one row, bound to that row's payment.
 */
private class OpenReceiptAction(
    private val payment: PeerPaymentDto,
    private val onOpenReceipt: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A payment with no uuid makes the click do nothing.
        payment.uuid?.let(onOpenReceipt)
    }
}
