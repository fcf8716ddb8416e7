/*
 * Reply to a seller plan subscription, holding only an optional message.
 */
package com.qualeno.messenger.data.api

data class SubscribeSellerPlanResponse(
    val message: String? = null,
)
