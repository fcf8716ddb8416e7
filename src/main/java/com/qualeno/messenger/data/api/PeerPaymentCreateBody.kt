/*
 * Request body for creating a peer payment; amount, note and peer_id are each nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PeerPaymentCreateBody(
    val amount: Double? = null,
    val note: String? = null,
    @SerializedName("peer_id") val peerId: Long? = null
)
