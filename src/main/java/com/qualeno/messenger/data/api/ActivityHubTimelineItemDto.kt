/*
 * One timeline entry; every field, at included, is a nullable string.
 */
package com.qualeno.messenger.data.api

data class ActivityHubTimelineItemDto(
    val id: String? = null,
    val title: String? = null,
    val type: String? = null,
    val at: String? = null,
    val message: String? = null,
)
