package com.qualeno.messenger.ui.stickers

/** Content type for grid items that set none: always null. */
internal object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores the item, so every cell gets the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
