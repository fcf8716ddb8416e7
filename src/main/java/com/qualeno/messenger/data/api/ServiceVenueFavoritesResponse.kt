/*
 * Carries only an optional message; Gson ignores any other keys when parsing.
 */
package com.qualeno.messenger.data.api

data class ServiceVenueFavoritesResponse(
    val message: String? = null,
)
