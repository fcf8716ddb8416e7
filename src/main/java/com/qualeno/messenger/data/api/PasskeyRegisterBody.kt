/*
 * Request body that Gson serializes when registering a passkey; SerializedName maps camelCase
 * properties to snake_case JSON keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a caller sets only what it has; the credential
 * can go as separate fields, as one registration JSON string, or as a generic map.
 */
data class PasskeyRegisterBody(
    val label: String? = null,
    @SerializedName("credential_id")
    val credentialId: String? = null,
    @SerializedName("public_key")
    val publicKey: String? = null,
    @SerializedName("attestation_format")
    val attestationFormat: String? = null,
    val format: String? = null,
    val transports: List<String>? = null,
    @SerializedName("rp_id")
    val rpId: String? = null,
    @SerializedName("user_handle")
    val userHandle: String? = null,
    @SerializedName("device_model")
    val deviceModel: String? = null,
    val aaguid: String? = null,
    @SerializedName("sign_count")
    val signCount: Int? = null,
    @SerializedName("client_data_json")
    val clientDataJson: String? = null,
    @SerializedName("attestation_object")
    val attestationObject: String? = null,
    @SerializedName("registration_response_json")
    val registrationResponseJson: String? = null,
    val credential: Map<String, Any>? = null,
)
