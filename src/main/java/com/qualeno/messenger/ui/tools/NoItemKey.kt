/*
 * Key function that returns null for any item it is given.
 */
package com.qualeno.messenger.ui.tools

internal object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
