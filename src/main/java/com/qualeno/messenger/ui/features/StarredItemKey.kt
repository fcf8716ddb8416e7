package com.qualeno.messenger.ui.features

import com.qualeno.messenger.data.api.StarredItemDto

// Uses the star id, or the message UUID's hash when the star has no id.
internal fun starredItemKey(it: StarredItemDto): Long {
    val sid = it.starId
    if (sid != null) return sid
    // Rows lacking both star id and message UUID get key 0.
    return (it.message?.uuid?.hashCode() ?: 0).toLong()
}
