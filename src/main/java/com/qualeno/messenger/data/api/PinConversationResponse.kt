/*
 * Reply to a pin change, holding only an optional message.
 */
package com.qualeno.messenger.data.api

data class PinConversationResponse(val message: String? = null)
