package com.qualeno.messenger.ui.chat

// Default content type for lazy items: none.
object FavStickerItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument; every favourite gets the same null content type.
     */
    override fun invoke(o: Any?): Nothing? = null
}
