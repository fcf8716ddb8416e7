/*
 * Response body with an optional message and an optional broadcast member.
 */
package com.qualeno.messenger.data.api

data class StopBroadcastResponse(
    val message: String? = null,
    val sender: BroadcastMemberDto? = null,
)
