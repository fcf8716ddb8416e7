package com.qualeno.messenger.ui.services

// Default content type for lazy list items: none.
private object NullContentType : (Any?) -> Nothing? {
    /**
     * Every item gets null, so all items share one reuse type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
