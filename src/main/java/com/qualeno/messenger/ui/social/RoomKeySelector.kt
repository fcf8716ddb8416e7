package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.api.PublicRoomDto

/** List key for a room: uuid, else slug, else its hash code. */
private object RoomKeySelector : (PublicRoomDto) -> String {
    override fun invoke(room: PublicRoomDto): String {
        // uuid wins over slug; hash code is used only when both are null.
        return room.uuid ?: room.slug ?: room.hashCode().toString()
    }
}
