/*
 * Holds one report as Gson reads it from the API, including its reason, status and creation time;
 * annotated fields bind from snake_case keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must handle absent values.
 */
data class ReportDto(
    val id: Long?,
    val reason: String?,
    @SerializedName("reason_label") val reasonLabel: String? = null,
    @SerializedName("reason_description") val reasonDescription: String? = null,
    val status: String?,
    @SerializedName("created_at") val createdAt: String? = null,
)
