package com.qualeno.messenger.data.api

/** Wraps a status with an optional message. */
data class StatusWrap(
    val status: StatusDto,
    val message: String? = null
)
