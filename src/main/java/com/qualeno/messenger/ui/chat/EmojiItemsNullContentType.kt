package com.qualeno.messenger.ui.chat

// Default content type for lazy items: none.
object EmojiItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item shares the same null content type.
     */
    override fun invoke(o: Any?): Nothing? = null
}
