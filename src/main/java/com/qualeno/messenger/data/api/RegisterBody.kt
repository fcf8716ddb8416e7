/*
 * Holds the fields of a registration request for Gson to write as JSON. Only email, password and
 * passwordConfirmation are required; every other property is nullable with a null default, so
 * callers set only what they have.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RegisterBody(
    val email: String,
    val password: String,
    @SerializedName("password_confirmation") val passwordConfirmation: String,
    val phone: String? = null,
    val name: String? = null,
    val label: String? = null,
    @SerializedName("credential_id") val credentialId: Long? = null,
    @SerializedName("public_key") val publicKey: String? = null,
    @SerializedName("attestation_format") val attestationFormat: String? = null,
    val format: String? = null,
    val transports: String? = null,
    @SerializedName("rp_id") val rpId: Long? = null,
    @SerializedName("user_handle") val userHandle: String? = null,
    @SerializedName("device_model") val deviceModel: String? = null,
    val aaguid: String? = null,
    @SerializedName("sign_count") val signCount: Int? = null,
    @SerializedName("client_data_json") val clientDataJson: String? = null,
    @SerializedName("attestation_object") val attestationObject: String? = null,
    @SerializedName("registration_response_json") val registrationResponseJson: String? = null,
)
