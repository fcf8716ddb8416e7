/*
 * Holds an optional membership summary and message, both null unless the JSON supplies them.
 */
package com.qualeno.messenger.data.api

data class CancelRoomSeatResponse(
    val membership: RoomMembershipSummaryDto? = null,
    val message: String? = null
)
