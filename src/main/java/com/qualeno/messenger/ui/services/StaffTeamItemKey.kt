/*
 * Turns a per-item key function into an index-based one; an index outside items throws.
 */
package com.qualeno.messenger.ui.services

internal class StaffTeamItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key(item)
    }
}
