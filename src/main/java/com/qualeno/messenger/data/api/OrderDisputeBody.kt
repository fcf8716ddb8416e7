/*
 * Carries a dispute reason plus optional conversation, address and tracking values, all nullable
 * and defaulting to null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class OrderDisputeBody(
    val reason: String? = null,
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    @SerializedName("address_id") val addressId: String? = null,
    @SerializedName("tracking_number") val trackingNumber: String? = null,
    @SerializedName("tracking_url") val trackingUrl: String? = null,
)
