/*
 * Key function that ignores its argument and always returns null.
 */
package com.qualeno.messenger.ui.stickers

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = null
}
