/*
 * Pairs an optional message with an optional MessengerUserDto, either possibly null.
 */
package com.qualeno.messenger.data.api

data class ConfirmAgeResponse(
    val message: String? = null,
    val user: MessengerUserDto? = null,
)
