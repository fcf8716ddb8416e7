/*
 * Turns an index into a key by applying key to items[index]; an out-of-range index throws.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.api.StatusFeedGroupDto

internal class StatusTallStripKeyAt(
    private val key: (StatusFeedGroupDto) -> Any,
    private val items: List<StatusFeedGroupDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
