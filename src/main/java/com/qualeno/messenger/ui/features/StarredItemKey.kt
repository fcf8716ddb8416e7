package com.qualeno.messenger.ui.features

import com.qualeno.messenger.data.api.StarredItemDto

// Uses the star id, else the message UUID, else the row's position; each kind has its own prefix.
internal fun starredItemKey(index: Int, it: StarredItemDto): String {
    val sid = it.starId
    if (sid != null) return "star:$sid"
    // Rows lacking both star id and message UUID are told apart by their position.
    return it.message?.uuid?.let { uuid -> "message:$uuid" } ?: "row:$index"
}
