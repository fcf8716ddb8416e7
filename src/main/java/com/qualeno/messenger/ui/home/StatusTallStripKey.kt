/*
 * Builds a lazy-list key for a group: "tall-" plus the user id, or plus hashCode when the id is
 * null.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.api.StatusFeedGroupDto

internal object StatusTallStripKey : (StatusFeedGroupDto) -> Any {
    override fun invoke(group: StatusFeedGroupDto): Any {
        val uid = group.user?.id
        return if (uid != null) "tall-$uid" else "tall-${group.hashCode()}"
    }
}
