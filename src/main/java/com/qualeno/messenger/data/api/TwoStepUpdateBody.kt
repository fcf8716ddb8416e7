/*
 * Update body for two-step settings, where either flag may be left null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class TwoStepUpdateBody(
    @SerializedName("login_alerts_enabled") val loginAlertsEnabled: Boolean? = null,
    val enabled: Boolean? = null
)
