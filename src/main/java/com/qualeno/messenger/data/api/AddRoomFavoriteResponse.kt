/*
 * Response with an optional message and room, plus a favorites list that defaults to empty rather
 * than null.
 */
package com.qualeno.messenger.data.api

data class AddRoomFavoriteResponse(
    val message: String? = null,
    val room: PublicRoomDto? = null,
    val favorites: List<PublicRoomDto> = emptyList(),
)
