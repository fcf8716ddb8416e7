/*
 * Wraps a nullable list of flag rows and a nullable honesty string.
 */
package com.qualeno.messenger.data.api

data class AppsFlagsResponse(
    val flags: List<AppsFlagRowDto>? = null,
    val honesty: String? = null,
)
