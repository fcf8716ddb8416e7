/*
 * Function object that maps any input, including null, to null.
 */
package com.qualeno.messenger.ui.chat

object DefaultContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
