/*
 * Signing request body with snake_case keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only the typed name is required; both confirmation flags default to true and the signature data
 * to null.
 */
data class PbSignRequest(
    @SerializedName("typed_legal_name")
    val typedLegalName: String,
    @SerializedName("agreed_checkbox")
    val agreedCheckbox: Boolean = true,
    @SerializedName("scrolled_to_end")
    val scrolledToEnd: Boolean = true,
    @SerializedName("signature_data")
    val signatureData: String? = null,
)
