/*
 * Returns the key computed for the item at a list index; out-of-range indexes throw.
 */
package com.qualeno.messenger.ui.social

class ItemKeyFunction(
    private val key: kotlin.jvm.functions.Function1<Any?, Any>,
    private val items: List<Any?>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
