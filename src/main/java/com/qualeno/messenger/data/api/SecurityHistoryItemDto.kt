/*
 * Describes one security-history entry as Gson reads it from JSON, with snake_case keys mapped
 * through @SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SecurityHistoryItemDto(
    val id: Long?,
    val event: String?,
    val purpose: String?,
    val channel: String?,
    val email: String?,
    @SerializedName("ip_address") val ipAddress: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    @SerializedName("device_label") val deviceLabel: String? = null,
    @SerializedName("can_dismiss") val canDismiss: Boolean? = null,
    val dismissed: Boolean? = null,
)
