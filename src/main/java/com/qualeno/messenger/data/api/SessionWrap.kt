/*
 * Wraps one session, declared non-null unlike in SessionOptionalWrap.
 */
package com.qualeno.messenger.data.api

data class SessionWrap(
    val session: SessionDto,
)
