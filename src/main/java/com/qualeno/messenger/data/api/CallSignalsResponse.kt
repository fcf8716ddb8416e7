/*
 * Pairs an optional call with its signal list, which is declared non-null.
 */
package com.qualeno.messenger.data.api

data class CallSignalsResponse(
    val call: CallDto?,
    val signals: List<CallSignalDto>
)
