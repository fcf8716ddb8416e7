/*
 * Returns null as content type for any item it is given.
 */
package com.qualeno.messenger.ui.chat

object Items13NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
