/*
 * Binds one group to a long-press callback, giving a no-argument action that passes that group to
 * the callback.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.api.StatusFeedGroupDto

private class StatusTallStripLongPress(
    private val onLongPressGroup: (StatusFeedGroupDto) -> Unit,
    private val group: StatusFeedGroupDto,
) : () -> Unit {
    override fun invoke() {
        onLongPressGroup(group)
    }
}
