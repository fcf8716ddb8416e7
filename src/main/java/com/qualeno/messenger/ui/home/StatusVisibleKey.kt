/*
 * Keys a visible status group by user id, else hashCode; prefix differs from the muted key.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.api.StatusFeedGroupDto

private object StatusVisibleKey : (StatusFeedGroupDto) -> Any {
    override fun invoke(g: StatusFeedGroupDto): Any = "status-v-${g.user?.id ?: g.hashCode()}"
}
