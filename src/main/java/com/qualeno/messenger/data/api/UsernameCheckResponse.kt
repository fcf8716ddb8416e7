/*
 * Gson decodes a username check into this class; every field defaults to null, and @SerializedName
 * maps snake_case JSON keys to camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class UsernameCheckResponse(
    val username: String? = null,
    val available: Boolean? = null,
    val reason: String? = null,
    val suggestion: String? = null,
    @SerializedName("same_as_current") val sameAsCurrent: Boolean? = null,
    @SerializedName("rules_hint") val rulesHint: String? = null,
    val normalized: String? = null,
)
