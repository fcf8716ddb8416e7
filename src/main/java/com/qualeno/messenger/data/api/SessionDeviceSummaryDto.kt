/*
 * Session counts for one device id: total sessions, how many have or lack a blob, and how many are
 * stale, each nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SessionDeviceSummaryDto(
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("session_count") val sessionCount: Int? = null,
    @SerializedName("with_blob") val withBlob: Int? = null,
    @SerializedName("missing_blob") val missingBlob: Int? = null,
    val stale: Int? = null,
)
