/*
 * Join reply bundling the call, its link, a role and a message, all nullable.
 */
package com.qualeno.messenger.data.api

data class CallLinkJoinResponse(
    val call: CallDto? = null,
    val callLink: CallLinkDto? = null,
    val role: String? = null,
    val message: String? = null,
)
