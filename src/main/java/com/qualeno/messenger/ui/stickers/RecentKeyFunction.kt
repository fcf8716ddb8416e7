package com.qualeno.messenger.ui.stickers

// Item key of a recent sticker in the recents row.
internal object RecentKeyFunction : (com.qualeno.messenger.data.api.StickerRecentDto) -> String {
    /**
     * Null fields print as "null": id 7, no emoji, url u gives "r-7-null-u". Keys must stay
     * distinct within the row.
     */
    override fun invoke(recent: com.qualeno.messenger.data.api.StickerRecentDto): String = recent.run { "r-$stickerId-$emoji-$mediaUrl" }
}
