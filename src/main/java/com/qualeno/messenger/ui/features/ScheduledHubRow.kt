/*
 * Pairs one scheduled message with the uuid, title and type of its conversation.
 */
package com.qualeno.messenger.ui.features

import com.qualeno.messenger.data.api.ScheduledMessageDto

internal data class ScheduledHubRow(
        val conversationUuid: String,
        val conversationTitle: String,
        val conversationType: String,
        val item: ScheduledMessageDto,
)
