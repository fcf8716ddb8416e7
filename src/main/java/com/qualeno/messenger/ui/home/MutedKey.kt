/*
 * Keys a muted feed group by user id, falling back to hashCode.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.api.StatusFeedGroupDto

private object MutedKey : (StatusFeedGroupDto) -> Any {
    override fun invoke(it: StatusFeedGroupDto): Any = "muted-${it.user?.id ?: it.hashCode()}"
}
