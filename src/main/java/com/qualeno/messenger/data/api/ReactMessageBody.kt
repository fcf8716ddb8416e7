package com.qualeno.messenger.data.api

/**
 * Request body with two optional strings, force and emoji, both null unless set.
 */
data class ReactMessageBody(
    val force: String? = null,
    val emoji: String? = null,
)
