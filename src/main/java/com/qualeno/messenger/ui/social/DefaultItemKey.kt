/*
 * Maps any item to null, so it supplies no key.
 */
package com.qualeno.messenger.ui.social

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
