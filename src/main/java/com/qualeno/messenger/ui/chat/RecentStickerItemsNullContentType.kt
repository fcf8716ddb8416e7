package com.qualeno.messenger.ui.chat

// Default content type for lazy items: none.
object RecentStickerItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument; every recent sticker gets the same null content type.
     */
    override fun invoke(o: Any?): Nothing? = null
}
