/*
 * Holds one optional duration string sent as a request body; it stays null unless a caller sets
 * it.
 */
package com.qualeno.messenger.data.api

data class PurchaseRoomSeatBody(
    val duration: String? = null,
)
