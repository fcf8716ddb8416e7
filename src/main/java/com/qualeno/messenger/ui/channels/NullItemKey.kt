package com.qualeno.messenger.ui.channels

object NullItemKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items get the same value.
     */
    override fun `invoke`(p1: Any?): Void? = null
}
