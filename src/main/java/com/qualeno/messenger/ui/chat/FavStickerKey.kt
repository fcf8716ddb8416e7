package com.qualeno.messenger.ui.chat

// Lazy list key for a favourite sticker.
internal object FavStickerKey : (String) -> String {
    /**
     * The prefix keeps favourite keys apart from recents: "x" gives "fs-x", not "rs-x".
     */
    override fun invoke(it: String): String = "fs-$it"
}
