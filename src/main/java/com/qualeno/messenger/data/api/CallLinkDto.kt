/*
 * Holds one call link as decoded from JSON. Every field is nullable and defaults to null, so
 * absent keys stay null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CallLinkDto(
    val token: String? = null,
    val url: String? = null,
    val status: String? = null,
    val note: String? = null,
    val kind: String? = null,
    val joinable: Boolean? = null,
    @SerializedName("media_mode") val mediaMode: String? = null,
    @SerializedName("created_by_name") val createdByName: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("revoked_at") val revokedAt: String? = null,
    @SerializedName("join_count") val joinCount: Int? = null,
)
