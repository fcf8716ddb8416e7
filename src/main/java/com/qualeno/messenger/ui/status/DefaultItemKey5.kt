/*
 * Ignores the item and always returns null, so it supplies no key.
 */
package com.qualeno.messenger.ui.status

private object DefaultItemKey5 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
