/*
 * A list of block history events plus count, empty flag and message, all nullable.
 */
package com.qualeno.messenger.data.api

data class RfqBlockHistoryResponse(
    val events: List<RfqBlockEventDto>? = null,
    val count: Int? = null,
    val empty: Boolean? = null,
    val message: String? = null,
)
