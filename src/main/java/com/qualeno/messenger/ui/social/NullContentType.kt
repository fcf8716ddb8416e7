package com.qualeno.messenger.ui.social

/** Default content type: none for every item. */
private object NullContentType : (Any?) -> Nothing? {
    /**
     * Null for every item puts all items in one shared content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
