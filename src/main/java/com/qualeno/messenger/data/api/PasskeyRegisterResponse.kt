/*
 * Server reply to passkey registration, carrying only an optional message.
 */
package com.qualeno.messenger.data.api

data class PasskeyRegisterResponse(
    val message: String? = null,
)
