/*
 * Wraps one nullable signal with an optional message that defaults to null.
 */
package com.qualeno.messenger.data.api

data class CallSignalWrap(
    val signal: CallSignalDto?,
    val message: String? = null
)
