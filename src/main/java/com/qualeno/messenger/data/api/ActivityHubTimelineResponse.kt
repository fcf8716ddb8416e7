/*
 * Timeline reply; items is null, not empty, when the key is absent.
 */
package com.qualeno.messenger.data.api

data class ActivityHubTimelineResponse(
    val items: List<ActivityHubTimelineItemDto>? = null,
)
