/*
 * Holds the server's reply to a one-time-code request, read from JSON by Gson. Snake_case keys
 * bind to camelCase properties through SerializedName, and the other properties bind under their
 * own names.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Most properties are nullable, so a reply may leave out any key. deviceTrusted and emailVerified
 * are the only non-null properties, and both default to false.
 */
data class OtpRequestResponse(
    val message: String?,
    val email: String?,
    val channel: String?,
    val purpose: String? = null,
    val phone: String?,
    @SerializedName("expires_in") val expiresIn: Int?,
    @SerializedName("debug_code") val debugCode: String?,
    @SerializedName("in_app_code") val inAppCode: String? = null,
    @SerializedName("device_trusted") val deviceTrusted: Boolean = false,
    @SerializedName("needs_phone_verify") val needsPhoneVerify: Boolean? = null,
    @SerializedName("email_verified") val emailVerified: Boolean = false,
    val action: String? = null,
    @SerializedName("has_secondary_email") val hasSecondaryEmail: Boolean? = null,
    @SerializedName("current_secondary_email") val currentSecondaryEmail: String? = null,
    val cooldown: Int? = null,
    val hint: String? = null,
    val warnings: List<String>? = null,
    @SerializedName("current_phone") val currentPhone: String? = null,
    @SerializedName("display_code") val displayCode: String? = null,
)
