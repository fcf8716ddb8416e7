package com.qualeno.messenger.data.api

/**
 * The server's rendered summary of an order (OrderDto.rendered); [primary] is its main line. Absent
 * keys read as null.
 */
data class OrderRenderedDto(
    val primary: String? = null,
)
