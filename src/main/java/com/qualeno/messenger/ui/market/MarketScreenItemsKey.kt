/*
 * Turns a list index into its item's key by applying key to items[i].
 */
package com.qualeno.messenger.ui.market

class MarketScreenItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key(items[i])
}
