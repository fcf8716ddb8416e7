/*
 * Lists room creator request entries, defaulting to an empty list when absent.
 */
package com.qualeno.messenger.data.api

data class RoomCreatorRequestsResponse(
    val requests: List<RoomCreatorRequestWrap> = emptyList(),
)
