package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.StatusFeedGroupDto
import kotlin.coroutines.cancellation.CancellationException

/**
 * Exceptions from feed(), other than cancellation, come back as a failed Result for the caller.
 */
internal suspend fun loadStatusFeed(statuses: StatusRepository): Result<List<StatusFeedGroupDto>> =
    runCatching { statuses.feed() }.onFailure { if (it is CancellationException) throw it }
