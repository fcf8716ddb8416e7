/*
 * Wraps the join_requests JSON array, defaulting to empty when constructed directly.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CommunityJoinRequestsResponse(
    @SerializedName("join_requests") val joinRequests: List<CommunityJoinRequestDto> = emptyList()
)
