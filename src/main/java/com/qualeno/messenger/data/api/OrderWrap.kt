/*
 * Wraps one required OrderDto together with an optional message string.
 */
package com.qualeno.messenger.data.api

data class OrderWrap(
    val order: OrderDto,
    val message: String? = null,
)
