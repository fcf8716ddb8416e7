/*
 * Looks up the item at a list position and returns the given content-type function's result for
 * it.
 */
package com.qualeno.messenger.ui.status

import com.qualeno.messenger.data.api.StatusFeedGroupDto

private class ItemContentType3(
    private val contentType: (StatusFeedGroupDto) -> Any?,
    private val items: List<StatusFeedGroupDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
