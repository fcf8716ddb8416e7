package com.qualeno.messenger.ui.social

// Default content type for list items: always null.
object NullKeyFunction : kotlin.jvm.functions.Function1<Any?, Any?> {
    /**
     * Ignores its argument, so every item reports the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
