/*
 * Adapts a per-item content-type function to index lookup by first reading the item at that
 * position.
 */
package com.qualeno.messenger.ui.services

internal class StaffTeamItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
