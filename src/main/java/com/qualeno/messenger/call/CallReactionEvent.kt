package com.qualeno.messenger.call

/** One call reaction (emoji) from a participant. */
data class CallReactionEvent(
    val key: String,
    val emoji: String,
    val fromIdentity: String,
    val fromName: String? = null,
    val atMs: Long,
)
