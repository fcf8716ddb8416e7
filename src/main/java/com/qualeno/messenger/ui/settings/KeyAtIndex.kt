/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.qualeno.messenger.ui.settings

class KeyAtIndex(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
