package com.qualeno.messenger.ui.services

// Lazy list items without a specific content type.
private object NoContentType : (Any?) -> Nothing? {
    /**
     * Null for every item puts them all in one reuse pool.
     */
    override fun invoke(
        item: Any?,
    ): Nothing? = null
}
