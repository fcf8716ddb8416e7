/*
 * Describes one linked device as the server lists it, read from JSON by Gson, with snake_case keys
 * bound to camelCase fields.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only id and name lack defaults, so code that builds this class directly must pass both. Every
 * field is nullable, including the Boolean flags, so readers must handle null.
 */
data class LinkedDeviceDto(
    val id: Long?,
    val name: String?,
    val label: String? = null,
    @SerializedName("status_label") val statusLabel: String? = null,
    @SerializedName("last_active_label") val lastActiveLabel: String? = null,
    @SerializedName("last_active_relative") val lastActiveRelative: String? = null,
    @SerializedName("raw_name") val rawName: String? = null,
    val platform: String? = null,
    @SerializedName("last_used_at") val lastUsedAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("is_current") val isCurrent: Boolean? = null,
    val kind: String? = null,
    @SerializedName("is_companion") val isCompanion: Boolean? = null,
    @SerializedName("can_remote_logout") val canRemoteLogout: Boolean? = null
)
