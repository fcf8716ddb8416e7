package com.qualeno.messenger.ui.payments

import com.qualeno.messenger.data.api.PeerPaymentDto

// Key for a payment row: its uuid, or its hash code as text when it has none.
internal object PaymentKey : (PeerPaymentDto) -> Any {
    /**
     * Hash-code text is a String like a uuid, so every key has one type.
     */
    override fun invoke(payment: PeerPaymentDto): Any = payment.uuid ?: payment.hashCode().toString()
}
