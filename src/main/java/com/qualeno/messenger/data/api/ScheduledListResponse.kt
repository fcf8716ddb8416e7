/*
 * Wraps ScheduledMessageDto rows under the scheduled key; the list defaults to empty.
 */
package com.qualeno.messenger.data.api

data class ScheduledListResponse(
    val scheduled: List<ScheduledMessageDto> = emptyList(),
)
