/*
 * Turns a list index into the key of the staff item there.
 */
package com.qualeno.messenger.ui.services

private class StaffItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
