/*
 * Pairs a participant's role text with its MessengerUserDto; both may be null.
 */
package com.qualeno.messenger.data.api

data class ParticipantDto(
    val role: String?,
    val user: MessengerUserDto?,
)
