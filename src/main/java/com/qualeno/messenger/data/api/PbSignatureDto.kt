/*
 * Holds a signed agreement as read through Gson, binding snake_case JSON keys to nullable
 * camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbSignatureDto(
    val uuid: String? = null,
    @SerializedName("agreement_version")
    val agreementVersion: String? = null,
    @SerializedName("typed_legal_name")
    val typedLegalName: String? = null,
    @SerializedName("signed_at")
    val signedAt: String? = null,
)
