package com.qualeno.messenger.data.api

/**
 * Обёртка ответа `{ message, scheduled }` с отложенным сообщением.
 */
data class ScheduledWrap(
    val message: String? = null,
    val scheduled: ScheduledMessageDto? = null,
)
