/*
 * Response to ending own ringing, holding only an optional message string.
 */
package com.qualeno.messenger.data.api

data class EndOwnRingingResponse(
    val message: String? = null,
)
