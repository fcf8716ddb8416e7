/*
 * Conversation summary nested in a starred item; every field is nullable and named like its JSON
 * key.
 */
package com.qualeno.messenger.data.api

data class StarredConversationDto(
    val uuid: String? = null,
    val title: String? = null,
    val type: String? = null
)
