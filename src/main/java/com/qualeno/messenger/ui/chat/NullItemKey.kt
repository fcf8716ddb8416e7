package com.qualeno.messenger.ui.chat

/**
 * Liefert für jeden Listeneintrag null.
 */
internal object NullItemKey : (Any?) -> Any? {
    /**
     * The entry is ignored, so every item gets the same null result.
     */
    override fun invoke(_it: Any?): Any? = null
}
