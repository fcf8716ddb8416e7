package com.qualeno.messenger.ui.market

/** Default key selector for grid items: no explicit key. */
object ItemsDefaultKey : (Any?) -> Any? {
    /**
     * Every item gets null, so no item has a key of its own.
     */
    override fun invoke(item: Any?): Nothing? = null
}
