/*
 * Holds an optional message that Gson reads from a media reply.
 */
package com.qualeno.messenger.data.api

data class ActivityHubMediaResponse(
    val message: String? = null,
)
