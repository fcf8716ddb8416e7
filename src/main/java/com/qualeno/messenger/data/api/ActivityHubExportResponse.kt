/*
 * Holds an optional message that Gson reads from an export reply.
 */
package com.qualeno.messenger.data.api

data class ActivityHubExportResponse(
    val message: String? = null,
)
