package com.qualeno.messenger.ui.chat

/**
 * Returns null for every item, so all items share one content type.
 */
internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

/** Content type for lazy items that don't declare one. */
private val nullContentType: (Any?) -> Any? = { null }
