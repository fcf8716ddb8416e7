/*
 * Signing result: an optional message and signature, plus whether contributing is allowed, false
 * by default.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbSignResponse(
    val message: String? = null,
    val signature: PbSignatureDto? = null,
    @SerializedName("can_contribute")
    val canContribute: Boolean = false,
)
