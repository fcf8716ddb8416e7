/*
 * Sends a required identity key and optional safety-number digits under snake_case JSON keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class IdentityTrustBody(
    @SerializedName("identity_key") val identityKey: String,
    @SerializedName("safety_number_digits") val safetyNumberDigits: String? = null
)
