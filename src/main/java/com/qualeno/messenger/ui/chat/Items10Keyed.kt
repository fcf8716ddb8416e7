/*
 * Gives the key for a list index by applying key to items[index].
 */
package com.qualeno.messenger.ui.chat

class Items10Keyed(private val key: Function1<Any?, Any>, private val items: List<Any?>) :
    Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
