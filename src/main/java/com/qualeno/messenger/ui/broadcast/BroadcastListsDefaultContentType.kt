package com.qualeno.messenger.ui.broadcast

/**
 * Default content type: none for every item.
 */
internal object BroadcastListsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item gives all rows one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
