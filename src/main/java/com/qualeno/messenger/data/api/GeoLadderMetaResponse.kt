/*
 * Holds level name strings, nullable though defaulting to empty, and an honesty string.
 */
package com.qualeno.messenger.data.api

data class GeoLadderMetaResponse(
    val levels: List<String>? = emptyList(),
    val honesty: String? = null,
)
