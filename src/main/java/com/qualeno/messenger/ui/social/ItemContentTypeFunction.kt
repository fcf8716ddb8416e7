package com.qualeno.messenger.ui.social

// Maps a list index to the content type of the item at that index.
class ItemContentTypeFunction(
    private val contentType: kotlin.jvm.functions.Function1<Any?, Any?>,
    private val items: List<Any?>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
    /**
     * The index must lie in 0 until items.size, or items[index] throws before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
