package com.qualeno.messenger.ui.chat

object NullItemKey : (Any?) -> Any? {
    /**
     * Always returns null, so an item passed here gets no explicit key or type.
     */
    override fun invoke(o: Any?) = null
}
