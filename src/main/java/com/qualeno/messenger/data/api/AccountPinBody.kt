/*
 * Gson-mapped body for account PIN calls. Its snake_case JSON names map to the camelCase fields,
 * and every field defaults to null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class AccountPinBody(
    val pin: String? = null,
    @SerializedName("recovery_code") val recoveryCode: String? = null,
    @SerializedName("recovery_hint") val recoveryHint: String? = null,
    @SerializedName("current_pin") val currentPin: String? = null,
    val valid: Boolean? = null,
    @SerializedName("login_alerts_enabled") val loginAlertsEnabled: Boolean? = null,
)
