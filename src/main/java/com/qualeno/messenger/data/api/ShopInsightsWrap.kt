/*
 * Wraps a response body: a nullable insights payload and a nullable message.
 */
package com.qualeno.messenger.data.api

data class ShopInsightsWrap(
    val insights: ShopInsightsDto? = null,
    val message: String? = null,
)
