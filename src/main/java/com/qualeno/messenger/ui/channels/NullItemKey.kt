/*
 * Maps every item, even a null one, to a null key.
 */
package com.qualeno.messenger.ui.channels

object NullItemKey : (Any?) -> Any? {
    override fun `invoke`(item: Any?): Void? = null
}
