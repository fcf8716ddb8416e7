/*
 * Request body giving a room's title and category, with an optional reason.
 */
package com.qualeno.messenger.data.api

data class RoomCreatorRequestBody(
    val title: String,
    val category: String,
    val reason: String? = null,
)
