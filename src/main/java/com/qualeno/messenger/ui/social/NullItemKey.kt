/*
 * Item key function that returns null for any item given.
 */
package com.qualeno.messenger.ui.social

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
