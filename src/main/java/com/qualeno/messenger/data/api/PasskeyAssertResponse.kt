/*
 * Reply to a passkey assertion, holding only an optional message that defaults to null.
 */
package com.qualeno.messenger.data.api

data class PasskeyAssertResponse(
    val message: String? = null,
)
