package com.qualeno.messenger.ui.chat

// Lazy list key for a recently used sticker.
internal object RecentStickerKey : (String) -> String {
    /**
     * The "rs-" prefix differs from "fs-", so "x" keys as "rs-x".
     */
    override fun invoke(it: String): String = "rs-$it"
}
