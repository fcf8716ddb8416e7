/*
 * Top-level wrapper for the starred list; the emptyList default applies when the class is built in
 * Kotlin.
 */
package com.qualeno.messenger.data.api

data class StarredMessagesResponse(
    val starred: List<StarredItemDto> = emptyList()
)
