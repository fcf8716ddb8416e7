package com.qualeno.messenger.ui.tools

// Default content type for lazy list items: every item maps to null.
object NullKeyFunction : Function1<Any?, Any?> {
    /**
     * Ignores the item, so every item shares one null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
