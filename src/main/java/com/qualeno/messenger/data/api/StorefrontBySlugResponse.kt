/*
 * Response body holding an optional business and an optional message.
 */
package com.qualeno.messenger.data.api

data class StorefrontBySlugResponse(
    val business: BusinessDto? = null,
    val message: String? = null,
)
