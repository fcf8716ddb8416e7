/*
 * Turns a list position into a string key by applying the key function to that item.
 */
package com.qualeno.messenger.ui.status

import com.qualeno.messenger.data.api.StatusFeedGroupDto

private class ItemKey10(
    private val key: (StatusFeedGroupDto) -> String,
    private val items: List<StatusFeedGroupDto>,
) : (Int) -> String {
    override fun invoke(index: Int): String {
        return key.invoke(items[index])
    }
}
