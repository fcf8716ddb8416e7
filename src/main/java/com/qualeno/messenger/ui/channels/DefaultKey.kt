/*
 * Provides a key function that maps every item, null included, to null.
 */
package com.qualeno.messenger.ui.channels

private object DefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
