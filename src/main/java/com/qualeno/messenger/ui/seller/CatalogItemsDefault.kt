/*
 * Function object that ignores its argument and always returns null.
 */
package com.qualeno.messenger.ui.seller

object CatalogItemsDefault : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
