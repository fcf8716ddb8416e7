/*
 * Looks up items[index] and returns whatever contentType computes for that element.
 */
package com.qualeno.messenger.ui.seller

class ContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
