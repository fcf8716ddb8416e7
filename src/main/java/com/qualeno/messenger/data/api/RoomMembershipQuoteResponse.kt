/*
 * Seat plan quote with optional honesty text and message fields.
 */
package com.qualeno.messenger.data.api

data class RoomMembershipQuoteResponse(
    val plans: List<RoomSeatPlanDto> = emptyList(),
    val honesty: String? = null,
    val message: String? = null
)
