package com.qualeno.messenger.data.api

/** Обёртка ответа `{ list, message }`. */
data class BroadcastListWrap(
    val list: BroadcastListDto,
    val message: String? = null,
)
