/*
 * Gson model of one business customer: the user, their linked conversation, latest order, order
 * count, total spent and a message.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class BusinessCustomerDto(
    val user: MessengerUserDto? = null,
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    @SerializedName("last_order") val lastOrder: OrderDto? = null,
    @SerializedName("orders_count") val ordersCount: Int? = null,
    @SerializedName("total_spent") val totalSpent: Double? = null,
    val message: String? = null
)
