/*
 * Wraps the ringing calls delivered in the reply's calls JSON array.
 */
package com.qualeno.messenger.data.api

data class RingingCallsResponse(
    val calls: List<CallDto>,
)
