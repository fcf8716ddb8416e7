/*
 * Looks up items[index] and returns whatever key computes for that element.
 */
package com.qualeno.messenger.ui.seller

class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
