/*
 * Groups broadcast, channel and event settings for realtime messaging; only authEndpoint, read
 * from auth_endpoint, has a null default.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RealtimeConfigResponse(
    val broadcast: BroadcastConfigDto?,
    val channels: RealtimeChannelsDto?,
    val events: RealtimeEventsDto?,
    @SerializedName("auth_endpoint") val authEndpoint: String? = null,
)
