/*
 * Body for PIN recovery, serialized by Gson with snake_case keys for the recovery code, new PIN
 * and login alerts.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * All four fields default to null, and loginAlertsEnabled is typed as String.
 */
data class RecoverAccountPinBody(
    @SerializedName("recovery_code") val recoveryCode: String? = null,
    @SerializedName("new_pin") val newPin: String? = null,
    val pin: String? = null,
    @SerializedName("login_alerts_enabled") val loginAlertsEnabled: String? = null,
)
