package com.qualeno.messenger.ui.onboarding

/** Lazy list content type for subcategory items; always null. */
object NoContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all subcategory items in one shared content type.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
