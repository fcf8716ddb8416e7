/*
 * Holds one RFQ block history event as parsed by Gson, mapping snake_case JSON keys onto Kotlin
 * properties; every field is nullable and stays null when its key is absent.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Timestamps and the duration code are kept as raw strings, with no parsing or validation here.
 */
data class RfqBlockEventDto(
    val id: Long? = null,
    val action: String? = null,
    @SerializedName("blocker_id") val blockerId: Long? = null,
    @SerializedName("blocker_name") val blockerName: String? = null,
    @SerializedName("blocked_id") val blockedId: Long? = null,
    @SerializedName("blocked_name") val blockedName: String? = null,
    @SerializedName("rfq_uuid") val rfqUuid: String? = null,
    @SerializedName("rfq_title") val rfqTitle: String? = null,
    @SerializedName("duration_code") val durationCode: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
