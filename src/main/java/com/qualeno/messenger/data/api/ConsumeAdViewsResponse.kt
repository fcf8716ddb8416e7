/*
 * Pairs an optional message with an optional BroadcastAdsDto, both nullable.
 */
package com.qualeno.messenger.data.api

data class ConsumeAdViewsResponse(
    val message: String? = null,
    val ads: BroadcastAdsDto? = null,
)
