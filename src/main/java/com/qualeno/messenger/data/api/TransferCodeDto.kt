/*
 * Transfer code details; qr_payload and expires_at map to camelCase fields, and expiry stays a
 * plain string.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class TransferCodeDto(
    val code: String? = null,
    @SerializedName("qr_payload") val qrPayload: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null
)
