/*
 * Wraps one call link and an optional message, both nullable.
 */
package com.qualeno.messenger.data.api

data class CallLinkResponse(
    val callLink: CallLinkDto? = null,
    val message: String? = null,
)
