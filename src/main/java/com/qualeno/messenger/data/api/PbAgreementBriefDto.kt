/*
 * Brief agreement record; hasValidSignature falls back to false when the JSON key is absent.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbAgreementBriefDto(
    val version: String? = null,
    @SerializedName("has_valid_signature")
    val hasValidSignature: Boolean = false,
    val signature: PbSignatureDto? = null,
)
