/*
 * Holds one session entry as Gson reads it from JSON; every field is nullable with a null default,
 * so an absent key stays null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Snake_case keys map through SerializedName, while id, label, name and message match their
 * property names.
 */
data class SecuritySessionDto(
    val id: Long? = null,
    val label: String? = null,
    val name: String? = null,
    @SerializedName("status_label") val statusLabel: String? = null,
    @SerializedName("is_current") val isCurrent: Boolean? = null,
    @SerializedName("last_active_label") val lastActiveLabel: String? = null,
    @SerializedName("last_active_relative") val lastActiveRelative: String? = null,
    @SerializedName("last_used_at") val lastUsedAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("can_revoke") val canRevoke: Boolean? = null,
    val message: String? = null,
)
