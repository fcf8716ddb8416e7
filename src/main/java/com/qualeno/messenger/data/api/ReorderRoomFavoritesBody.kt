package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

// ─────────────────────────────────────────────────────────────────────────────
//  Favorite rooms
// ─────────────────────────────────────────────────────────────────────────────

data class ReorderRoomFavoritesBody(
    @SerializedName("room_uuids") val roomUuids: List<String>,
)
