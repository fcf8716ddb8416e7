/*
 * Shows the receipt title from the shared payment state.
 */
package com.qualeno.messenger.ui.payments

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.PeerPaymentDto

internal class ReceiptTitle(
    private val paymentState: MutableState<PeerPaymentDto?>,
) {
    @Composable
    fun Content() {
        // Reading the state during composition makes the title update when the payment changes.
        val payment = walletReceiptPayment(paymentState)
        Text(
            text = payment?.receiptTitle ?: "Receipt",
        )
    }
}

private fun walletReceiptPayment(s: MutableState<PeerPaymentDto?>): PeerPaymentDto? = s.value
