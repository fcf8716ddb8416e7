/*
 * Reply to the chat locks call, holding only an optional message.
 */
package com.qualeno.messenger.data.api

data class ChatLocksResponse(val message: String? = null)
