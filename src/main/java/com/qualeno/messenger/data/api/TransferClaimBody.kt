/*
 * Transfer claim request body; every field is optional and defaults to null, and three of them are
 * read from snake_case JSON keys through SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class TransferClaimBody(
    val code: String? = null,
    val pin: String? = null,
    @SerializedName("recovery_code") val recoveryCode: String? = null,
    @SerializedName("recovery_hint") val recoveryHint: String? = null,
    @SerializedName("current_pin") val currentPin: String? = null
)
