/*
 * One receipt row as a label and value pair, both optional.
 */
package com.qualeno.messenger.data.api

data class PeerPaymentReceiptLineDto(
    val label: String? = null,
    val value: String? = null,
)
