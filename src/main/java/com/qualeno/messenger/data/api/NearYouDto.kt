/*
 * Groups PublicRoomDto rooms with an optional city; rooms defaults to an empty list.
 */
package com.qualeno.messenger.data.api

data class NearYouDto(
    val rooms: List<PublicRoomDto> = emptyList(),
    val city: String? = null
)
