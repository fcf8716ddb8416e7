/*
 * Ignores its argument and returns null for every item given.
 */
package com.qualeno.messenger.ui.market

object ItemNoContentType : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? = null
}
