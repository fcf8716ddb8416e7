/*
 * Holds the reply to resolving a contact link as Gson maps it: an optional profile plus string and
 * boolean hints.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Each property defaults to null, so any JSON key that is missing stays null rather than false or
 * empty.
 */
data class ResolveContactLinkResponse(
    val profile: UsernameProfileDto? = null,
    @SerializedName("resolved_via") val resolvedVia: String? = null,
    @SerializedName("can_message") val canMessage: Boolean? = null,
    @SerializedName("resolve_hint") val resolveHint: String? = null,
    @SerializedName("meta_cloud_connected") val metaCloudConnected: Boolean? = null,
    val provider: String? = null,
    @SerializedName("auth_resolve_honesty") val authResolveHonesty: String? = null,
)
