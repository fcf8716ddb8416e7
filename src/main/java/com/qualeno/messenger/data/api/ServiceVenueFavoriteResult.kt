/*
 * Favorite state and optional message, each null when its JSON key is missing.
 */
package com.qualeno.messenger.data.api

data class ServiceVenueFavoriteResult(
    val favorite: Boolean? = null,
    val message: String? = null,
)
