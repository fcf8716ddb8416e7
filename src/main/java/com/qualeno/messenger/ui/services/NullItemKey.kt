package com.qualeno.messenger.ui.services

// Per-item lambda for lazy items that yields null for every item.
object NullItemKey : (Any?) -> Void? {
    /**
     * The argument is never read, so the result is null whatever item is passed.
     */
    override fun invoke(item: Any?): Void? = null
}
