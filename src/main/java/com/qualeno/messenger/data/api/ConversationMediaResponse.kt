/*
 * Bundles media counts with message items; an absent list defaults to empty.
 */
package com.qualeno.messenger.data.api

data class ConversationMediaResponse(
    val counts: ConversationMediaCountsDto? = null,
    val data: List<MessageDto> = emptyList(),
    val message: String? = null,
)
