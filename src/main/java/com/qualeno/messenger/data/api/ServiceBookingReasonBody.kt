/*
 * Request body with an optional note and reason, both nullable.
 */
package com.qualeno.messenger.data.api

data class ServiceBookingReasonBody(
    val note: String? = null,
    val reason: String? = null
)
