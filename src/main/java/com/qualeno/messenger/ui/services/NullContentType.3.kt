package com.qualeno.messenger.ui.services

// Lazy list items carry no content type.
private object NullContentType : (Any) -> Nothing? {
    /**
     * Every item gets null, so all rows share one content type.
     */
    override fun invoke(it: Any): Nothing? = null
}
