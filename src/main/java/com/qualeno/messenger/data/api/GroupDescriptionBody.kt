/*
 * Request body holding an optional group description; null is allowed.
 */
package com.qualeno.messenger.data.api

data class GroupDescriptionBody(
    val description: String? = null,
)
