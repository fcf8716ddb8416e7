/*
 * Gson-mapped SFU configuration state: endpoints, provider, readiness flags and token lifetime.
 * Every field is nullable and defaults to null, so keys missing from the JSON read as null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SfuConfigDto(
    val enabled: Boolean? = null,
    val url: String? = null,
    @SerializedName("ws_url") val wsUrl: String? = null,
    val provider: String? = null,
    @SerializedName("allow_unconfigured") val allowUnconfigured: Boolean? = null,
    @SerializedName("credentials_mintable") val credentialsMintable: Boolean? = null,
    val configured: Boolean? = null,
    val ready: Boolean? = null,
    val adapter: String? = null,
    @SerializedName("token_ttl_seconds") val tokenTtlSeconds: Int? = null,
    val error: String? = null,
    val note: String? = null,
)
