/*
 * Carries fields for a PIN change request. Gson maps the snake_case keys onto camelCase
 * properties, and every field is optional.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class AccountPinChangeBody(
    @SerializedName("current_pin")
    val currentPin: String? = null,
    val pin: String? = null,
    @SerializedName("recovery_code")
    val recoveryCode: String? = null,
    @SerializedName("recovery_hint")
    val recoveryHint: String? = null,
    val valid: Boolean? = null,
)
