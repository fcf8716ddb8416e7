/*
 * Holds one peer-payment history reply: settled and pending payment lists, an optional wallet,
 * pending counts and display strings. Snake_case JSON keys map through SerializedName, and every
 * parameter has a default, so absent lists become empty.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PeerPaymentHistoryResponse(
    val payments: List<PeerPaymentDto> = emptyList(),
    val wallet: WalletDto? = null,
    @SerializedName("pending_incoming_payments") val pendingIncomingPayments: List<PeerPaymentDto> = emptyList(),
    @SerializedName("pending_outgoing_payments") val pendingOutgoingPayments: List<PeerPaymentDto> = emptyList(),
    @SerializedName("pending_incoming") val pendingIncoming: Int? = null,
    @SerializedName("pending_outgoing") val pendingOutgoing: Int? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    val disclaimer: String? = null,
    @SerializedName("history_title") val historyTitle: String? = null,
    val message: String? = null,
)
