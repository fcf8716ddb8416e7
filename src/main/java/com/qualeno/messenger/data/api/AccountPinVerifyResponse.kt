/*
 * Holds a PIN check result. Missing JSON keys leave its properties null.
 */
package com.qualeno.messenger.data.api

data class AccountPinVerifyResponse(
    val valid: Boolean? = null,
    val message: String? = null,
)
