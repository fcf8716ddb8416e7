/*
 * Request body pairing an email address with a code; neither field may be null.
 */
package com.qualeno.messenger.data.api

data class SecondaryEmailVerifyBody(
    val email: String,
    val code: String,
)
