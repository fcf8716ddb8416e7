/*
 * Per-category media totals for a conversation; each count stays null when absent.
 */
package com.qualeno.messenger.data.api

data class ConversationMediaCountsDto(
    val photos: Int? = null,
    val videos: Int? = null,
    val docs: Int? = null,
    val audio: Int? = null,
    val links: Int? = null,
)
