/*
 * Gson fills these from the JSON; a response without join_requests keeps the empty-list default.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class JoinRequestsResponse(
    @SerializedName("join_requests") val joinRequests: List<GroupJoinRequestDto> = emptyList(),
    val message: String? = null,
)
