/*
 * Wraps a nullable list of ActivityHubTrashItemDto entries, so a missing list stays null rather
 * than becoming empty.
 */
package com.qualeno.messenger.data.api

data class ActivityHubTrashResponse(
    val items: List<ActivityHubTrashItemDto>? = null,
)
