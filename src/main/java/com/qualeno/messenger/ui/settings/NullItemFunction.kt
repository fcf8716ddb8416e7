/*
 * Item function that ignores its argument and always returns null.
 */
package com.qualeno.messenger.ui.settings

private object NullItemFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
