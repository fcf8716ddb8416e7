/*
 * Carries session and device summary counts mapped from snake_case JSON keys by Gson; every field
 * is nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SessionListSummaryDto(
    @SerializedName("session_count") val sessionCount: Int? = null,
    @SerializedName("device_count") val deviceCount: Int? = null,
    @SerializedName("with_blob") val withBlob: Int? = null,
    @SerializedName("missing_blob") val missingBlob: Int? = null,
    val stale: Int? = null,
    @SerializedName("stale_after_hours") val staleAfterHours: Int? = null,
)
