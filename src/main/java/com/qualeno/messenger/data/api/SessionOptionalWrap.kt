/*
 * Pairs an optional session with its status, and either one may be null.
 */
package com.qualeno.messenger.data.api

data class SessionOptionalWrap(
    val session: SessionDto? = null,
    val status: SessionStatusDto? = null,
)
