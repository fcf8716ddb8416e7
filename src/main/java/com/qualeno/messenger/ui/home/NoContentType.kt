package com.qualeno.messenger.ui.home

/** Default content type for lazy list items: none. */
private object NoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
