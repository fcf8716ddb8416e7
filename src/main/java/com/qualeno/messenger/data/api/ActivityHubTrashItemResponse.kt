/*
 * Response body carrying only a message string, which is null when the reply leaves it out.
 */
package com.qualeno.messenger.data.api

data class ActivityHubTrashItemResponse(
    val message: String? = null,
)
