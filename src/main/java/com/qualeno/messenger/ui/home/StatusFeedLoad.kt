package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.StatusFeedGroupDto

/**
 * Exceptions from feed() come back as a failed Result for the caller.
 */
internal suspend fun loadStatusFeed(statuses: StatusRepository): Result<List<StatusFeedGroupDto>> =
    runCatching { statuses.feed() }
