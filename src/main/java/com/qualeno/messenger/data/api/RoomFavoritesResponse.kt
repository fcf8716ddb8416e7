/*
 * Response carrying a list of favorited public rooms and an optional message.
 */
package com.qualeno.messenger.data.api

data class RoomFavoritesResponse(
    val favorites: List<PublicRoomDto> = emptyList(),
    val message: String? = null
)
