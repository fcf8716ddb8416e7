/*
 * Holds one optional message string read from a response; it is null by default.
 */
package com.qualeno.messenger.data.api

data class PurchaseRoomSeatResponse(
    val message: String? = null,
)
