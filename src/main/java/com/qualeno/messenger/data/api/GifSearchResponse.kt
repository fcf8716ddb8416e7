/*
 * Wraps a GIF search reply; results defaults to an empty list.
 */
package com.qualeno.messenger.data.api

data class GifSearchResponse(
    val results: List<GifResultDto> = emptyList(),
    val source: String? = null,
    val configured: Boolean? = null,
    val message: String? = null,
)
