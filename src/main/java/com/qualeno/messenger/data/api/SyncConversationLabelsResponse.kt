/*
 * Label sync reply listing ChatLabelDto entries, defaulting to an empty list.
 */
package com.qualeno.messenger.data.api

data class SyncConversationLabelsResponse(
    val labels: List<ChatLabelDto> = emptyList(),
)
