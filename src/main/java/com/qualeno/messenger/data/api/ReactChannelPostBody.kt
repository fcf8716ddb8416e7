package com.qualeno.messenger.data.api

/**
 * Request body carrying one optional emoji string, null when unset.
 */
data class ReactChannelPostBody(
    val emoji: String? = null,
)
