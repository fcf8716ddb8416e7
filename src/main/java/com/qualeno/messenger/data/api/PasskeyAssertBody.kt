/*
 * Carries a passkey assertion as separate WebAuthn fields, as one JSON string, or as a map.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, so callers set only the form they send.
 */
data class PasskeyAssertBody(
    @SerializedName("credential_id") val credentialId: String? = null,
    val id: String? = null,
    @SerializedName("client_data_json") val clientDataJson: String? = null,
    @SerializedName("authenticator_data") val authenticatorData: String? = null,
    val signature: String? = null,
    @SerializedName("assertion_response_json") val assertionResponseJson: String? = null,
    val credential: Map<String, Any>? = null,
)
