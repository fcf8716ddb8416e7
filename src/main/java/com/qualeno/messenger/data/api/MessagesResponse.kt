/*
 * Pairs a required list of MessageDto with optional MetaDto paging data.
 */
package com.qualeno.messenger.data.api

data class MessagesResponse(
    val messages: List<MessageDto>,
    val meta: MetaDto?
)
